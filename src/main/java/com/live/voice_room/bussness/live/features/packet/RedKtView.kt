/*
 * Shows the user's backpack gifts in a four-column grid, lets them choose how many of each to put
 * into a red packet, and sends that selection with the room's receiver ids. Construction inflates
 * the layout, wires the send button and starts loadData; a successful load builds the adapter and
 * only then fetches the handling-fee rate through getConfig. Each PackageInfo's sendQuantity holds
 * the chosen count, and selectIndexs marks selected cells by adapter position. Every count change
 * goes through calcValues, which refreshes the fee that send checks. A long-press repeat timer in
 * mDisposable is stopped on touch up and on detach.
 */
package com.live.voice_room.bussness.live.features.packet

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.setTypeFaceDINExpBold
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.PackageInfo
import com.live.voice_room.bussness.live.features.packet.data.Packet
import com.live.voice_room.bussness.live.features.packet.data.PacketApi
import com.live.voice_room.bussness.live.features.packet.data.PacketConfig
import com.live.voice_room.bussness.live.features.packet.data.PacketData
import com.live.voice_room.bussness.live.features.packet.dialog.PacketRechargeTipDialog
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.dialog.gift.GiftNewDialog
import com.live.voice_room.event.DiamondBus
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils

import io.reactivex.Flowable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.live_packet_main_view_red.view.*

import org.greenrobot.eventbus.EventBus

/**
 * giftDialog is the host dialog: send reads the receiver ids from it and dismisses it after a
 * successful send, so sending needs it to be non-null.
 */
class RedKtView @JvmOverloads constructor(context: Context, val giftDialog: GiftNewDialog? = null,
                                          attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Built only after the package list loads, so it stays null while the list is empty or the
     * load fails.
     */
    private var mAdapter: BaseQuickAdapter<PackageInfo, BaseViewHolder>? = null
    private val packageInfoList = ArrayList<PackageInfo>()

    private var selPacketPos: Int = 0
    /**
     * One slot per adapter position, where 1 means selected and 0 or null means not. It starts
     * empty, so calcValues and send walk nothing before the list loads.
     */
    private var selectIndexs = arrayOfNulls<Int>(0)
    /**
     * Handling-fee rate that multiplies the gift total; it stays 0 until the config request
     * succeeds.
     */
    private var fee: Double = 0.0
    /**
     * Fee in diamonds, truncated to a whole number; send compares the diamond balance against this
     * value.
     */
    private var myFee: Long = 0

    init {
        // The layout must be inflated before the synthetic view references below are touched.
        inflate(getContext(), R.layout.live_packet_main_view_red,this)

        tv_gift_value.setTypeFaceDINExpBold(context.assets)
        tv_fee_value.setTypeFaceDINExpBold(context.assets)
        initClick()
        loadData()
    }

    private fun initClick() {
        tv_send.setClickNotDoubleListener {
            send()
        }
    }

    private fun loadData() {
        // A load error, or an empty or null list, shows the empty view and leaves the grid
        // unbuilt.
        LiveApi.getInstance()?.package_list(3)
                ?.`as`(RxUtil.bindLifecycle<List<PackageInfo>>())
                ?.subscribe(object : HttpObserver<List<PackageInfo>>() {
                    override fun onError(e: HttpErrorException) {
                        tv_empty_view.visibility = View.VISIBLE
                        // Errors carrying code 1 show the empty view but no toast.
                        if (e.code != 1) {
                            ToastUtil.showMsg(e.message)
                        }
                    }

                    override fun onSuccess(giftInfos: List<PackageInfo>?) {
                        if (giftInfos.isNullOrEmpty()) {
                            tv_empty_view.visibility = View.VISIBLE
                        } else {
                            tv_empty_view.visibility = View.GONE
                            // Clearing first keeps a repeated successful load from duplicating
                            // entries.
                            packageInfoList.clear()
                            packageInfoList.addAll(giftInfos)
                            initViewsPackage()
                        }
                    }
                })
    }

    private fun initViewsPackage() {
        // Resized to the new list, so every cell starts unselected after a rebuild.
        selectIndexs = arrayOfNulls(packageInfoList.size)
        redGiftRecycleView.layoutManager = GridLayoutManager(context, 4)
        redGiftRecycleView.setOnViewPagerTouchEventListener( object :MyRecyclerView.OnViewPagerTouchEvent{
            override fun onTouchDown() {
            }
            // Lifting the finger anywhere over the grid ends a long-press repeat, not just lifting
            // it over the pressed cell.
            override fun onTouchUp() {
                stopAddOrSubtract()
            }
        })
        mAdapter = object : BaseQuickAdapter<PackageInfo, BaseViewHolder>(R.layout.item_live_gift2) {
            override fun convert(holder: BaseViewHolder, bean: PackageInfo) {
                holder.setText(R.id.tv_name, bean.giftName)
                val tvCost = holder.getView<TextView>(R.id.tv_cost)
                // Items with actionType 3 show their validity in days and no icon; all others show
                // their diamond price with an 8dp diamond icon.
                if (bean.actionType == 3) {
                    tvCost.text = if (RTLUtils.isRTL()) RTLUtils.formatNumDay(bean.validDay) else bean.validDay.toString() + context.getString(R.string.str_day)
                    tvCost.setCompoundDrawablesRelative(null, null, null, null)
                } else {
                    tvCost.text = bean.diamondNum.toString()
                    tvCost.compoundDrawablePadding = ViewUtil.dip2px(2f)
                    val mDrawable = ContextCompat.getDrawable(context, R.mipmap.ic_diamond_36x36)
                    mDrawable?.setBounds(0, 0, ViewUtil.dip2px(8f), ViewUtil.dip2px(8f))
                    tvCost.setCompoundDrawablesRelative(mDrawable, null, null, null)
                }
                holder.setVisible(R.id.tv_vip, bean.isvip != 0)
                val ivImg = holder.getView<ImageView>(R.id.iv_img)
                ImageUtil.loadImg(context, ivImg, bean.iconUrl, R.color.color_373443)
                // The position is captured at bind time and used by every listener below;
                // notifyItemChanged rebinds the cell and refreshes it.
                val position = holder.adapterPosition
                // A null slot counts as unselected.
                val isSelectPos = selectIndexs[position] == 1
                holder.setGone(R.id.iv_sub, !isSelectPos)
                val flMain = holder.getView<FrameLayout>(R.id.fl_main)
                tvCost.setTextColor(if (isSelectPos) ContextCompat.getColor(context, R.color.white) else ContextCompat.getColor(context, R.color.color_4cffffff_80ffffff))
                if (isSelectPos) {
                    flMain.setBackgroundResource(R.drawable.gift_selected_bg)
                } else {
                    flMain.background = null
                    ivImg.clearAnimation()
                }
                holder.setVisible(R.id.tv_combo, false)
                // The count badge is hidden while nothing of this gift is chosen.
                holder.setGone(R.id.tv_number, bean.sendQuantity == 0)
                holder.setText(R.id.tv_number, bean.sendQuantity.toString())
                val ivSub = holder.getView<FrameLayout>(R.id.iv_sub)
                // The minus button removes one, never going below 0. At 0 the cell is deselected,
                // so the rebind hides the minus button; for example, 1 becomes 0 and the slot
                // becomes 0.
                ivSub.setOnClickListener {
                    var sendQuantity = bean.sendQuantity
                    if (sendQuantity > 0) {
                        sendQuantity--
                        bean.sendQuantity = sendQuantity
                    }
                    if (sendQuantity == 0) {
                        selectIndexs[position] = 0
                    }
                    notifyItemChanged(position)
                    tv_gift_value.text = Utils.getFormatNumber2(calcValues().toString())
                }
                // Returning false lets the click listener still fire. ACTION_DOWN arms the repeat
                // timer and ACTION_UP cancels it.
                ivSub.setOnTouchListener { v, event ->
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> updateAddOrSubtract(v.id, position)
                        MotionEvent.ACTION_UP -> stopAddOrSubtract()
                    }
                    false
                }
                val rootFrameLayout = holder.getView<FrameLayout>(R.id.fl_live_gift2)
                // A tap marks the cell selected and adds one, up to giftQuantity. At the cap, the
                // slot is still set to 1 but the cell is not redrawn and the total is not
                // refreshed.
                rootFrameLayout.setOnClickListener {
                    selPacketPos = position
                    selectIndexs[position] = 1
                    var sendQuantity = bean.sendQuantity
                    if (sendQuantity < bean.giftQuantity) {
                        sendQuantity++
                        bean.sendQuantity = sendQuantity
                        notifyItemChanged(position)
                        tv_gift_value?.text = Utils.getFormatNumber2(calcValues().toString())
                        // it is the tapped cell, which gets the short scale pulse.
                        startAnim(it)
                    }
                }
                rootFrameLayout.setOnTouchListener { v, event ->
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> updateAddOrSubtract(v.id, position)
                        MotionEvent.ACTION_UP -> stopAddOrSubtract()
                    }
                    false
                }
            }
        }
        // The adapter is given packageInfoList itself, so the count changes made on the beans show
        // up in both the grid and calcValues.
        mAdapter!!.setList(packageInfoList)
        redGiftRecycleView.adapter = mAdapter

        // The fee rate is requested only after the grid exists; until it arrives, totals are
        // computed with a fee of 0.
        getConfig()
    }

    private fun send(){
        // Only the handling fee is compared with the diamond balance; when the balance is lower,
        // the recharge tip opens and nothing is sent.
        if(UserUtil.getDiamond().toLong()<myFee){
            PacketRechargeTipDialog.showDialog(context)
            return
        }
        val roomId = LiveRoomManager.getInstance().roomId.toString()
        // A redPacketUrlId of 0 sends to receiveUserIdsAllStr; any other id is sent as its string.
        val receiveUserId = if(giftDialog?.redPacketUrlId == 0L) giftDialog.receiveUserIdsAllStr else giftDialog?.redPacketUrlId?.toString()
        val type = "1"
        // The total comes from the displayed text with grouping commas removed, for example
        // "1,250" becomes "1250", so it matches the last calcValues result shown.
        val diamondTotal = tv_gift_value?.text.toString().replace(",","")
        val packets = ArrayList<Packet>()
        // Only gifts with a nonzero count go into the request, and the loop is bounded by both the
        // list and the selection array.
        for (i in selectIndexs.indices) {
            if (i > packageInfoList.size - 1) break
            val bean = packageInfoList[i]
            if (bean.sendQuantity == 0) {
                continue
            }
            val packet = Packet()
            packet.giftId = bean.giftId
            packet.giftQuantity = bean.sendQuantity.toLong()
            packets.add(packet)
        }
        if(packets.size == 0){
            ToastUtil.showMsg(context?.getString(R.string.please_select3))
            return
        }
        // details is a JSON array of giftId and giftQuantity pairs.
        val details = JSON.toJSONString(packets)
        LiveApi.getInstance()?.redPacket(roomId,receiveUserId!!,type,diamondTotal,details)
        ?.`as`(RxUtil.bindLifecycle<PacketData>())
        ?.subscribe(object : HttpObserver<PacketData>(HttpObserver.Builder()){
            override fun onError(e: HttpErrorException) {
                if(e.code != 1){
                    ToastUtil.showMsg(e.message)
                }
            }

            override fun onSuccess(packetData: PacketData) {
                // The balance returned by the server replaces the cached one, the host dialog is
                // flagged to reload its backpack, and the new balance is broadcast before the
                // dialog closes.
                UserUtil.setUserMasonryBalance(packetData.diamondAalance.toLong())
                // 刷新礼物面板背包数据
                giftDialog?.needRefreshPackage = true
                EventBus.getDefault().post(DiamondBus(packetData.diamondAalance))
                giftDialog?.dismiss()
            }
        })
    }

    private fun getConfig(){
        PacketApi.getInstance()?.config("1")
            ?.`as`(RxUtil.bindLifecycle<PacketConfig>())
            ?.subscribe(object :HttpObserver<PacketConfig>(){
                override fun onError(e: HttpErrorException?) {
                    if(e!!.code != 1){
                        ToastUtil.showMsg(e.message)
                    }
                }

                override fun onSuccess(packetConfig: PacketConfig?) {
                    // A null config or fee counts as 0 and hides the fee row.
                    fee = packetConfig?.handlingFee ?: 0.0
                    if(fee == 0.0){
                        showFeeView(false)
                    }
                    // This recomputes myFee with the new rate; the gift total text is left as it
                    // was.
                    calcValues()
                }
            })
    }

    /**
     * Sums sendQuantity times diamondNum over every position; for example, 3 gifts at 10 and 2 at
     * 50 give 130. Unchosen gifts add 0. The call also updates myFee and the fee text as a side
     * effect.
     */
    private fun calcValues(): Long {
            var values: Long = 0
            for (i in selectIndexs.indices) {
                if (i > packageInfoList.size - 1) {
                    break
                }
                val bean = packageInfoList[i]
                values += (bean.sendQuantity * bean.diamondNum).toLong()
            }
            setupFee(values)
            return values

    }

    private fun showFeeView(isShow: Boolean) {
        tv_fee_text.visibility = if(isShow) View.VISIBLE else View.GONE
        tv_fee_value.visibility = if(isShow) View.VISIBLE else View.GONE
    }

    private fun setupFee(value: Long){
        // For example, a rate of 0.05 on 130 gives 6.5, which is stored as 6.
        myFee =  (fee * value).toLong()
        tv_fee_value.text = Utils.getFormatNumber2(myFee.toString())
        // The fee row is shown whenever the truncated fee is nonzero, even after getConfig hid it.
        showFeeView(myFee != 0.toLong())
    }

    private var mDisposable: Disposable? = null

    // Long press: after 2s, changes the quantity by 10 every 500ms
    private fun updateAddOrSubtract(viewId: Int, position: Int) {
        // Cancelling any earlier timer keeps at most one repeat running.
        stopAddOrSubtract()
        // Cleared by the minus branch so that decrements do not pulse the cell.
        var isAnim = true
        // The first tick comes 2000ms after the press, then one every 500ms until
        // stopAddOrSubtract disposes it.
        mDisposable = Flowable
                .interval(2000, 500, TimeUnit.MILLISECONDS)
                .compose(RxUtil.schedulerFlowable())
                .subscribe {
                    // Guards against a position beyond the list.
                    if (position > packageInfoList.size - 1)return@subscribe
                    val bean = packageInfoList[position]
                    var isNeedUpdate = true
                    when (viewId) {
                        // Adds 10 per tick, capped at giftQuantity; with a cap of 25, a count of 8
                        // goes to 18, then to 25 instead of 28. Once at the cap, ticks change
                        // nothing.
                        R.id.fl_live_gift2 -> {
                            selectIndexs[position] = 1
                            var sendQuantity = bean.sendQuantity
                            if (sendQuantity < bean.giftQuantity) {
                                sendQuantity += 10
                                if (sendQuantity > bean.giftQuantity) {
                                    sendQuantity = bean.giftQuantity
                                }
                                bean.sendQuantity = sendQuantity
                            } else {
                                isNeedUpdate = false
                            }
                        }
                        R.id.iv_sub -> {
                            isAnim = false
                            var sendQuantity = bean.sendQuantity
                            // Removes 10 per tick, with anything under 10 going straight to 0; 14
                            // becomes 4, then 0, and the cell is deselected. A tick at 0 skips the
                            // refresh.
                            if (sendQuantity >= 10) {
                                sendQuantity -= 10
                            } else {
                                if (sendQuantity == 0) {
                                    isNeedUpdate = false
                                }
                                sendQuantity = 0
                            }
                            bean.sendQuantity = sendQuantity
                            if (sendQuantity == 0) {
                                selectIndexs[position] = 0
                            }
                        }
                    }

                    if (!isNeedUpdate) {
                        return@subscribe
                    }
                    tv_gift_value?.text = Utils.getFormatNumber2(calcValues().toString())

                    mAdapter?.notifyItemChanged(position)
                    // getViewByPosition can return null for a cell that is not on screen, and
                    // startAnim then does nothing.
                    val tempView = mAdapter?.getViewByPosition(position, R.id.fl_live_gift2)
                    if (isAnim) {
                        startAnim(tempView)
                    }
                }
    }

    private fun stopAddOrSubtract() {
        if (mDisposable != null && !mDisposable!!.isDisposed) {
            mDisposable!!.dispose()
        }
        mDisposable = null
        // Stopping the repeat also cancels any pulse still running.
        stopAnim()
    }

    private var mAnimSet: AnimatorSet? = null
    /**
     * A 200ms scale from 1.1 back to 1 on both axes. Any earlier pulse is stopped first, so only
     * one plays at a time.
     */
    private fun startAnim(animView: View?) {
        if (animView == null)
            return

        stopAnim()

        val animScaleX = ObjectAnimator.ofFloat(animView, "scaleX", 1.1f, 1f)
        val animScaleY = ObjectAnimator.ofFloat(animView, "scaleY", 1.1f, 1f)
        animScaleX.duration = 200
        animScaleY.duration = 200
        mAnimSet = AnimatorSet()
        mAnimSet?.playTogether(animScaleX, animScaleY)
        mAnimSet?.start()
    }

    /**
     * Listeners are removed before end() so that ending the cancelled set triggers no callbacks.
     */
    private fun stopAnim() {
        if (mAnimSet != null) {
            mAnimSet?.cancel()
            mAnimSet?.removeAllListeners()
            mAnimSet?.end()
        }
        mAnimSet = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Disposing the timer on detach stops ticks from updating views that are no longer
        // attached.
        stopAddOrSubtract()
    }
}
