/*
 * Lets the user pick a diamond amount for a type "2" packet in the current live room and send it.
 * Construction inflates the layout, wires the buttons, builds one "+step" button per power of ten
 * the balance reaches, and requests the fee and minimum config asynchronously. Step taps grow the
 * string field value, and each change recomputes the shown fee through setDiamond and setupFee.
 * send checks the amount plus fee against the stored balance and posts the request. On success it
 * stores the new balance, broadcasts it on the event bus and closes the owning gift dialog.
 */
package com.live.voice_room.bussness.live.features.packet

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.setTypeFaceDINExpBold
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.features.packet.data.PacketApi
import com.live.voice_room.bussness.live.features.packet.data.PacketConfig
import com.live.voice_room.bussness.live.features.packet.data.PacketData
import com.live.voice_room.bussness.live.features.packet.dialog.PacketRechargeTipDialog
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.dialog.gift.GiftNewDialog
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.live.voice_room.event.DiamondBus
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils.getFormatNumber2

import org.greenrobot.eventbus.EventBus

import kotlin.math.pow

/**
 * giftDialog is optional; send takes the receiver ids from it and dismisses it after a successful
 * send.
 */
class BlueKtView @JvmOverloads constructor(
    context: Context,
    val giftDialog: GiftNewDialog? = null,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Label views of the step buttons, collected in setupDiamond so the clear action can reset
     * their selected state.
     */
    private val tvs = arrayListOf<TextView>()
    /**
     * Handling fee rate, multiplied by the amount; it stays 0.0 until getConfig succeeds, so any
     * fee computed before then is zero.
     */
    private var fee = 0.0
    /**
     * Minimum packet amount shown to the user; getConfig raises any configured value below 100 to
     * 100.
     */
    private var atLeast = 100L
    private var myFee = 0L
    /**
     * Current amount as a decimal string; every arithmetic use parses it with toLong.
     */
    private var value = "0"

    /**
     * Views must be inflated before any findViewById below; getConfig's callback later toggles the
     * step row that setupDiamond builds.
     */
    init {
        inflate(context, R.layout.live_packet_main_blue, this)
        // The send button's selected state mirrors whether the layout runs right to left.
        findViewById<HTextView>(R.id.tv_send).isSelected= RTLUtils.isRTL()
        findViewById<AppCompatTextView>(R.id.tv_value2).setTypeFaceDINExpBold(context.assets)
        findViewById<AppCompatTextView>(R.id.tv_xx_cost).setTypeFaceDINExpBold(context.assets)
        initClick()
        setupDiamond()
        getConfig()
    }

    private fun initClick() {
        findViewById<HTextView>(R.id.tv_send).setClickNotDoubleListener { send() }
        // Clearing resets the amount to zero and recomputes the fee, which hides the fee views
        // because zero times any rate is zero.
        findViewById<AppCompatTextView>(R.id.tv_clear).setClickNotDoubleListener {
            for (t in tvs) {
                t.isSelected = false
            }
            value = "0"
            findViewById<HTextView>(R.id.tv_value).text = "0"
            findViewById<AppCompatTextView>(R.id.tv_value2).text = "0"
            setDiamond()
        }
        findViewById<AppCompatTextView>(R.id.tv_go_to_recharge).setClickNotDoubleListener {
            RechargeMasonryNewActivity.openAct(context)
        }

    }

    fun setupDiamond() {
        // The row is rebuilt from empty, with an 18dp spacer before the steps and a 30dp spacer
        // after them.
        findViewById<LinearLayout>(R.id.ll_diamonds).removeAllViews()
        val ll = View(context)
        ll.layoutParams = LayoutParams(
            ViewUtil.dip2px(18f),
            LayoutParams.MATCH_PARENT
        )
        findViewById<LinearLayout>(R.id.ll_diamonds).addView(ll)
        val diamonds = getDiamondList(UserUtil.getDiamond())
        diamonds?.let {
            // Only steps from index 2 upward are offered, largest first. A balance of "3500" has
            // four digits, giving steps 1, 10, 100 and 1000, so the row shows +1000 then +100. A
            // balance under three digits gets no step buttons.
            for (i in diamonds.size - 1 downTo 2) {
                val d = diamonds[i]
                val v =
                    inflate(context, com.live.voice_room.R.layout.view_diamond, null)
                val tv = v.findViewById<TextView>(com.chunfeng.live.cavs.R.id.tv)
                // Every step view is given the same id.
                v.id = com.live.voice_room.R.id.fl_live_gift2
                tv.text = "+" + getFormatNumber2(d)
                v.setOnClickListener {
                    if (d != null) {
                        // A tap is ignored if it would push the amount above the stored balance;
                        // the fee is not part of this check, only of the one in send.
                        if (UserUtil.getDiamond().toLong() >= value.toLong() + d.toLong()) {
                            value = (value.toLong() + d.toLong()).toString()
                            findViewById<HTextView>(R.id.tv_value).text = getFormatNumber2(value)
                            findViewById<AppCompatTextView>(R.id.tv_value2).text =
                                getFormatNumber2(value)
                            setDiamond()
                        }
                    }
                }
                findViewById<LinearLayout>(R.id.ll_diamonds).addView(v)
                tvs.add(tv)
            }
        }
        val view = View(context)
        view.layoutParams = LayoutParams(
            ViewUtil.dip2px(30f),
            LayoutParams.MATCH_PARENT
        )
        findViewById<LinearLayout>(R.id.ll_diamonds).addView(view)
        findViewById<AppCompatTextView>(R.id.tv_diamond).text =
            getFormatNumber2(UserUtil.getDiamond())
    }


    private fun setDiamond() {
        setupFee(value.toLong())
    }


    // Steps of 1, 10, 100, ... with one entry per digit of the balance
    private fun getDiamondList(masonryTotal: String?): Array<String>? {
        // A null or empty balance, or one that trims to "0", yields no steps.
        if (TextUtils.isEmpty(masonryTotal)) {
            return null
        }
        if (masonryTotal!!.trim { it <= ' ' } == "0") return null
        // The array length equals the character count of the balance string, so the largest step
        // has as many digits as the balance.
        val diamonds = arrayOfNulls<String>(masonryTotal.length)
        for (i in diamonds.indices.reversed()) {
            diamonds[i] = 10.0.pow(i.toDouble()).toLong().toString()
        }
        // The loop fills every slot, so the non-null cast holds.
        return diamonds as Array<String>
    }

    private fun send() {
        val diamondBalance = UserUtil.getDiamond().toLong()
        val total = value.toLong()

        if (total <= 0) {
            ToastUtil.showMsg(R.string.str_sel_diamond_num)
            return
        }
        // The fee is truncated the same way as in setupFee. With rate 0.05 and amount 1000, the
        // required balance is 1000 + 50 = 1050.
        if (diamondBalance < total + (fee * total).toLong()) {
            PacketRechargeTipDialog.showDialog(context)
            return
        }

        val roomId = LiveRoomManager.getInstance().roomId.toString()
        val redPacketUrlId = giftDialog?.getRedPacketUrlId()
        // A redPacketUrlId of 0 sends to all receivers the dialog lists; any other id is sent as
        // the single receiver. Without a dialog, redPacketUrlId is null, the else branch gives
        // null, and "0" is sent.
        val receiveUserId =
            (if (redPacketUrlId == 0L) giftDialog?.getReceiveUserIdsAllStr() else giftDialog?.getRedPacketUrlId()
                ?.toString())
                ?: "0"
        LiveApi.getInstance().redPacket(roomId, receiveUserId, "2", value, "")
            ?.`as`(RxUtil.bindLifecycle())?.let {
                it.subscribe(object : HttpObserver<PacketData>(HttpObserver.Builder()) {
                    override fun onSuccess(packetData: PacketData) {
                        // The server-reported balance replaces the local one and is broadcast on
                        // the event bus.
                        UserUtil.setUserMasonryBalance(packetData.diamondAalance.toLong())
                        EventBus.getDefault().post(DiamondBus(packetData.diamondAalance))
                        giftDialog?.dismiss()
                    }

                    override fun onError(e: HttpErrorException) {
                        // Code 3 opens the recharge prompt, code 1 is silent, and any other code
                        // shows the server message.
                        if (e.code == 3) {
                            PacketRechargeTipDialog.showDialog(context)
                        } else if (e.code != 1) {
                            ToastUtil.showMsg(e.message)
                        }
                    }
                })
            }
    }

    private fun getConfig() {
        PacketApi.getInstance().config("2")
            .`as`(RxUtil.bindLifecycle()).subscribe(object : HttpObserver<PacketConfig>() {
                override fun onSuccess(packetConfig: PacketConfig) {
                    fee = packetConfig.handlingFee
                    // A zero rate hides the fee views; a nonzero rate leaves their visibility to
                    // setupFee.
                    if (fee == 0.0) {
                        showFeeView(false)
                    }
                    atLeast = packetConfig.minGiveDiaNum
                    if (atLeast < 100) {
                        atLeast = 100
                    }
                    findViewById<AppCompatTextView>(R.id.tv_at_least).text = "$atLeast,  "
                    // Recharge visibility depends on atLeast, so it is checked again once the
                    // configured minimum is known.
                    setIsShowRecharge()
                }

                override fun onError(e: HttpErrorException) {
                    if (e.code != 1) {
                        ToastUtil.showMsg(e.message)
                    }
                }
            })
    }

    private fun setupFee(value: Long) {
        // The fee is truncated to whole diamonds: rate 0.05 and amount 110 give 5.5, shown as 5.
        myFee = (fee * value).toLong()
        findViewById<AppCompatTextView>(R.id.tv_xx_cost).text =
            getFormatNumber2(myFee.toString())
        // The fee views show only when the truncated fee is nonzero.
        showFeeView(myFee != 0L)
    }

    /**
     * Compares the stored balance with atLeast. Below the minimum, the step row is hidden and the
     * recharge hint is shown instead.
     */
    fun setIsShowRecharge() {
        val diamondBalance: Long = UserUtil.getDiamond().toLong()
        if (diamondBalance < atLeast) {
            showNotEnough(true)
            findViewById<LinearLayout>(R.id.ll_diamonds).visibility =
                View.GONE
        } else {
            showNotEnough(false)
            findViewById<LinearLayout>(R.id.ll_diamonds).visibility =
                View.VISIBLE

        }
    }

    /**
     * The minimum label, its value and the recharge link always appear or disappear together.
     */
    private fun showNotEnough(isShow: Boolean) {
        findViewById<AppCompatTextView>(R.id.tv_at_least_diamond).visibility =
            if (isShow) View.VISIBLE else View.GONE
        findViewById<AppCompatTextView>(R.id.tv_at_least).visibility =
            if (isShow) View.VISIBLE else View.GONE
        findViewById<AppCompatTextView>(R.id.tv_go_to_recharge).visibility =
            if (isShow) View.VISIBLE else View.GONE
    }

    private fun showFeeView(isShow: Boolean) {
        findViewById<AppCompatTextView>(R.id.tv_fee).visibility =
            if (isShow) View.VISIBLE else View.GONE
        findViewById<AppCompatTextView>(R.id.tv_xx_cost).visibility =
            if (isShow) View.VISIBLE else View.GONE
    }

}
