/*
 * Shows a guard-purchase tab for the current live room, with the anchor's avatar and name, the
 * guard count, and up to three price options the viewer can pick and pay for. initView wires the
 * clicks and then starts two independent requests, one for the guard count and one for the price
 * list. The price response fills the option labels and selects the second option. The selected
 * option is kept in pay, a 1-based index into priceGuards; the pay button checks the diamond
 * balance against it and then calls pay() to join the guard. Results reach the host through
 * OnActionListener, and balance changes are published as DiamondBus events.
 */
package com.live.voice_room.bussness.live.view.dialog.voice

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.http.basebean.HttpResult
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.setTextShowLength
import com.privador.library.widget.shape.widget.HFrameLayout
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.JoinGuard
import com.live.voice_room.bussness.live.data.bean.ListGuard
import com.live.voice_room.bussness.live.data.bean.PriceGuard
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.live.voice_room.event.DiamondBus
import com.live.voice_room.util.UserUtil

import org.greenrobot.eventbus.EventBus

class LiveVoiceTabGuardFragment : HFragment<HMvpPresenter<*>>() {
    /**
     * Host callback set by onResult; every use is null-checked, so the fragment works without one.
     */
    private var onListener: OnActionListener? = null
    /**
     * Price options from priceGuard, null until that request succeeds; elements 0, 1 and 2 map to
     * fl_pay1, fl_pay2 and fl_pay3.
     */
    private var priceGuards //守护价格
            : List<PriceGuard?>? = null
    /**
     * 1-based selected option; it starts at 2, matching the pay2() call made once prices arrive.
     */
    private var pay = 2
    /**
     * Anchor nickname cached by showAnchorInfo for the join success toast; it stays empty when
     * room info is missing.
     */
    private var guardName = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_live_voice_tab_guard
    }

    override fun lazyData() {
    }

    override fun initView(views: View) {
        requireView()
            .findViewById<HTextView>(R.id.guardNumTv)
            .setClickNotDoubleListener {
                LiveVoiceGuardListDialog.showDialog(mContext)
            }

        requireView().findViewById<View>(R.id.helperView).setClickNotDoubleListener {
            LiveVoiceGuardHelperDialog.showDialog(mContext)
        }
        showAnchorInfo()

        requireView().findViewById<View>(R.id.fl_pay1).setClickNotDoubleListener {
            pay1()
        }
        requireView().findViewById<View>(R.id.fl_pay2).setClickNotDoubleListener {
            pay2()
        }
        requireView().findViewById<View>(R.id.fl_pay3).setClickNotDoubleListener {
            pay3()
        }
        // The pay click handler is attached only when the viewer is not the room's anchor, so the
        // anchor's button does nothing; getGuardPay also dims it for the anchor.
        if (LiveRoomManager.getInstance().roomInfo?.liveUserInfo?.userId != UserUtil.userId) requireView()
            .findViewById<View>(R.id.payBtn)
            .setClickNotDoubleListener {
                //青少年模式下不可开通守护
                if (UserUtil.isOpenJuvenileMode()) {
                    ToastUtil.showMsg(getString(R.string.str_juvenile_use_restrict))
                    return@setClickNotDoubleListener
                }

                // Stays 0 if the selected entry or its discount price is null, which lets the
                // balance check pass and go straight to pay().
                var needMasonry = 0
                val balance = UserUtil.userMasonryBalance
                priceGuards?.let { priceGuards ->
                    if (pay > priceGuards.size) return@let
                    priceGuards[pay - 1]?.discountDiamondNum?.let {
                        needMasonry = it
                    }
                    // Example: a price of 300 with a balance of 200 shows the low-balance toast
                    // and opens recharge instead of paying; equal values go on to pay().
                    if (needMasonry > balance) {
                        ToastUtil.showMsg(R.string.balance_not_enough)
                        RechargeMasonryNewActivity.openAct(mContext)
                    } else {
                        pay()
                    }
                }
            }
        // Neither request waits for the other, so either may finish first.
        getNumData()
        getGuardPay()
    }


    /**
     * A listener set after the count response has arrived misses that onGuardNum call.
     */
    fun onResult(onListener: OnActionListener) {
        this.onListener = onListener
    }

    private fun showAnchorInfo() {
        // Without room info the avatar and name keep their layout values and guardName stays
        // empty.
        if (LiveRoomManager.getInstance().roomInfo == null) return
        guardName = LiveRoomManager.getInstance().roomInfo?.liveUserInfo?.nickname ?: ""
        ImageUtil.loadCircleImg(
            context,
            requireView().findViewById<ImageView>(R.id.anchorImg),
            LiveRoomManager.getInstance().roomInfo?.liveUserInfo?.headimgUrl
        )
        requireView().findViewById<TextView>(R.id.anchorNameTv).setTextShowLength(guardName, 6)
    }

    /**
     * 守护人数
     */
    private fun getNumData() {
        // Only totalCount of the response is used, both for the listener and for the guardNumTv
        // label.
        LiveApi.getInstance()
            .listGuard(LiveRoomManager.getInstance().roomId, 1, 1)
            ?.`as`(RxUtil.bindLifecycle())
            ?.subscribe(object : HttpObserver<ListGuard>() {
                override fun onSuccess(noble: ListGuard) {
                    if (onListener != null) {
                        onListener?.onGuardNum(noble.totalCount)
                    }
                    requireView().findViewById<HTextView>(R.id.guardNumTv).setText(
                        mContext.getString(
                            R.string.guard_people,
                            noble.totalCount
                        )
                    )
                }

                // On failure the label shows 0 guards and the listener is not told.
                override fun onError(e: HttpErrorException) {
                    requireView().findViewById<HTextView>(R.id.guardNumTv).setText(
                        mContext.getString(
                            R.string.guard_people,
                            0
                        )
                    )
                }
            })
    }

    /**
     * 支付费用获取
     */
    fun getGuardPay() {
        // List order decides which option each price fills; elements beyond the third are not
        // shown or selectable.
        LiveApi.getInstance()
            .priceGuard()
            ?.`as`(RxUtil.bindLifecycle())
            ?.subscribe(object : HttpObserver<List<PriceGuard>?>() {
                override fun onError(e: HttpErrorException) {
                    // Shows the server message; priceGuards keeps its previous value, so on a
                    // first failure it stays null and the pay button does nothing.
                    ToastUtil.showMsg(e.message)
                }

                override fun onSuccess(list: List<PriceGuard>?) {
                    // A null body leaves the labels and the selection untouched.
                    if (list == null) return
                    priceGuards = list
                    if ((
                                priceGuards?.size
                                    ?: 0
                                ) > 0
                    ) {
                        val deadlineDuration = priceGuards!![0]!!.deadlineDuration
                        // Days become a month count by integer division, e.g. 7 → 0 (week), 30 → 1
                        // (month), 180 → 6 (half year), 365 → 12 (year), 90 → 3. The label is the
                        // price, "/", then get_month's text.
                        val month = deadlineDuration / 30
                        requireView().findViewById<HTextView>(R.id.tv_pay1)
                            .setText(
                                priceGuards!![0]!!.discountDiamondNum.toString() + "/" + get_month(
                                    month,
                                    false
                                )
                            )
                        // The tag holds the month count; pay1 to pay3 only check whether it is
                        // null.
                        requireView().findViewById<HTextView>(R.id.tv_pay1)
                            .setTag(month)
                    }


                    if ((
                                priceGuards?.size
                                    ?: 0
                                ) > 1
                    ) {
                        val deadlineDuration = priceGuards!![1]!!.deadlineDuration
                        val month = deadlineDuration / 30
                        requireView().findViewById<HTextView>(R.id.tv_pay2).setText(
                            priceGuards!![1]!!.discountDiamondNum.toString() + "/" + get_month(
                                month,
                                false
                            )
                        )
                        requireView().findViewById<HTextView>(R.id.tv_pay2)
                            .setTag(deadlineDuration / 30)
                    }

                    if ((
                                priceGuards?.size
                                    ?: 0
                                ) > 2
                    ) {
                        val deadlineDuration = priceGuards!![2]!!.deadlineDuration
                        val month = deadlineDuration / 30
                        requireView().findViewById<HTextView>(R.id.tv_pay3).setText(
                            priceGuards!![2]!!.discountDiamondNum.toString() + "/" + get_month(
                                month,
                                false
                            )
                        )
                        requireView().findViewById<HTextView>(R.id.tv_pay3)
                            .setTag(deadlineDuration / 30)
                    }


                    // Selects the second option by default, even when fewer than two prices came
                    // back.
                    pay2()
                    // Only dims the anchor's button; its click was never wired in initView.
                    if (LiveRoomManager.getInstance().roomInfo?.liveUserInfo?.userId != null && LiveRoomManager.getInstance().roomInfo?.liveUserInfo?.userId == UserUtil.userId) {
                        requireView().findViewById<HTextView>(R.id.payBtn).alpha = 0.3f
                    }
                }
            })
    }

    /**
     * Exactly one frame is selected at a time, and pay records which one for the pay button and
     * pay().
     */
    private fun pay1() {
        requireView().findViewById<HFrameLayout>(R.id.fl_pay1).setSelected(true)
        requireView().findViewById<HFrameLayout>(R.id.fl_pay2).setSelected(false)
        requireView().findViewById<HFrameLayout>(R.id.fl_pay3).setSelected(false)
        pay = 1
        if (requireView().findViewById<HTextView>(R.id.tv_pay1).tag == null) return
    }

    private fun pay2() {
        requireView().findViewById<HFrameLayout>(R.id.fl_pay1).setSelected(false)
        requireView().findViewById<HFrameLayout>(R.id.fl_pay2).setSelected(true)
        requireView().findViewById<HFrameLayout>(R.id.fl_pay3).setSelected(false)
        pay = 2
        if (requireView().findViewById<HTextView>(R.id.tv_pay2).tag == null) return
    }

    private fun pay3() {
        requireView().findViewById<HFrameLayout>(R.id.fl_pay1).setSelected(false)
        requireView().findViewById<HFrameLayout>(R.id.fl_pay2).setSelected(false)
        requireView().findViewById<HFrameLayout>(R.id.fl_pay3).setSelected(true)
        pay = 3
        if (requireView().findViewById<HTextView>(R.id.tv_pay3).tag == null) return
    }

    private fun getFixName(name: String): String {
        var name = name
        val maxLength = 4
        if (name.length > maxLength) {
            name = name.substring(0, maxLength)
            name += "..."
        }
        return name
    }

    /**
     * Turns a month count into a period label: 0 gives the week string, 1 the month string, 6 half
     * plus year, 12 the year string, and any other count is the number followed by the a and month
     * strings. isPay true prefixes week, month and year with a count, but every call here passes
     * false, so those cases give the bare unit name.
     */
    private fun get_month(month: Int, isPay: Boolean): String {
        var text = ""
        when (month) {
            0 -> {   //周
                text =
                    if (isPay) "1" + mContext.getString(R.string.week) else mContext.getString(R.string.week)
            }

            1 -> {   //月
                text =
                    if (isPay) {
                        month.toString() + mContext.getString(R.string.a) + mContext.getString(R.string.month)
                    } else mContext.getString(R.string.month)

            }

            6 -> {  //半年
                text = mContext.getString(R.string.half) + mContext.getString(R.string.year)
            }

            12 -> {//年
                text =
                    if (isPay) "1" + mContext.getString(R.string.year) else mContext.getString(R.string.year)
            }

            else -> text =
                month.toString() + mContext.getString(R.string.a) + mContext.getString(R.string.month)
        }
        return text
    }

    /**
     * Sends the selected option's id, or 0 when that entry is null; the response is handled
     * according to its subCode.
     */
    fun pay() {
        if (priceGuards == null) return
        LiveApi.getInstance()
            .joinGuard(
                LiveRoomManager.getInstance().roomId,
                priceGuards?.get(pay - 1)?.id ?: 0
            )
            ?.`as`(RxUtil.bindLifecycle())
            ?.subscribe(object : HttpObserver<HttpResult<String?>?>() {
                // Errors with code 1 stay silent; all others show the server message.
                override fun onError(e: HttpErrorException) {
                    //错误码为1时不提示
                    if (e.code != 1) {
                        ToastUtil.showMsg(e.message)
                    }
                }

                override fun onSuccess(joinGuard: HttpResult<String?>?) {
                    // The result is dropped when room info is gone, since both balance paths write
                    // into it.
                    if (LiveRoomManager.getInstance().roomInfo == null) return
                    // subCode 4 only shows the server message.
                    if (joinGuard!!.subCode == 4) {
                        ToastUtil.showMsg(joinGuard.msg)
                    }
                    // subCode 3 shows the message and applies the new balance without marking the
                    // viewer a guardian.
                    if (joinGuard.subCode == 3) {
                        ToastUtil.showMsg(joinGuard.msg)
                        // obj is JSON parsed into JoinGuard; its diamond balance is stored on the
                        // room info and posted as a DiamondBus event on the default EventBus.
                        val j = JSON.parseObject(joinGuard.obj, JoinGuard::class.java)
                        LiveRoomManager.getInstance().roomInfo!!.diamondAalance =
                            j.diamondAalance
                        val diamondBus = DiamondBus(j.diamondAalance)
                        EventBus.getDefault()
                            .post(diamondBus)
                    } else if (joinGuard.subCode == 1) {
                        // subCode 1 is the joined case: it shows the join tip with the anchor
                        // name, sets the room guardian flag to 1, ends the guardian countdown,
                        // asks the host to dismiss, and then updates the balance the same way as
                        // subCode 3.
                        ToastUtil.showMsg(
                            mContext.getString(R.string.join_guard_tips) + guardName
                        )
                        LiveRoomManager.getInstance().roomInfo!!.setRoomGuardian(1)
                        LiveRoomManager.getInstance().endGuardianCountTime()
                        if (onListener != null) {
                            onListener?.onDismiss()
                        }
                        val j = JSON.parseObject(joinGuard.obj, JoinGuard::class.java)
                        LiveRoomManager.getInstance().roomInfo!!.diamondAalance =
                            j.diamondAalance
                        val diamondBus = DiamondBus(j.diamondAalance)
                        EventBus.getDefault()
                            .post(diamondBus)
                    }
                }
            })
    }


    /**
     * onGuardNum receives the total guard count after a successful count request; onDismiss is
     * called only when joining returns subCode 1.
     */
    interface OnActionListener {
        fun onGuardNum(num: Int)
        fun onDismiss()
    }
}
