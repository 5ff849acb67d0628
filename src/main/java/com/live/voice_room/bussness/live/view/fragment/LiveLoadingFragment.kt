/*
 * Shows a loading screen with a blurred room background while it asks the server whether the user
 * may enter a live room. Depending on the reply, it joins the room's IM group, shows a ticket,
 * timed-charge or top-up dialog, opens the live screen, or tells the host to move to the next
 * room. Guild rooms fetch extra guild data before joining. The host creates the fragment through
 * getInstance, sets a listener, and calls startLiveNewActivity. Every outcome reaches the host
 * only through OnActionListener.
 */
package com.live.voice_room.bussness.live.view.fragment

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.privador.library.ActivityManager
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.util.common.LogUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.http.basebean.HttpResult
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.listener.ImGroupCallBack
import com.live.voice_room.bussness.chat.util.ImHelper
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.OpenRoomTypeVo
import com.live.voice_room.bussness.live.data.bean.LiveAnchorInfo
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.data.bean.VideoGuildRoomInfo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveStatisticsManager
import com.live.voice_room.bussness.live.manager.LiveSwitchManager
import com.live.voice_room.bussness.live.view.dialog.charge_room.ChargeTicketsDialog
import com.live.voice_room.bussness.live.view.dialog.charge_room.ChargeTimeDialog
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.live.voice_room.common.FrescoUtil
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.util.UserUtil
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_live_loading.*
import org.greenrobot.eventbus.EventBus

class LiveLoadingFragment : HFragment<HMvpPresenter<*>>() {

    /**
     * Read from the "roomId" argument. It falls back to 0 when the arguments or the key are
     * missing, and it is used both as the API id and as the IM group id.
     */
    private var roomId = 0L
    /**
     * Set when the enter request subscribes and cleared only by onDestroyDisposable. The IM join
     * callback treats a null value as "stop reporting".
     */
    private var enterDisposable: Disposable? = null
    private var guildInfoDisposable: Disposable? = null

    /**
     * These explicit accessors keep the getListener/setListener names, while the JvmName
     * annotations below rename the property's generated JVM accessors so the two sets of
     * signatures do not clash.
     */
    fun getListener(): OnActionListener? = listener
    fun setListener(v: OnActionListener?) { listener = v }
    @get:JvmName("listenerValue") @set:JvmName("listenerSetValue")
    var listener: OnActionListener? = null

    /**
     * Clearing both handles also stops the IM join callback in getRoomInfoSuccess, because that
     * callback checks enterDisposable before reporting.
     */
    fun onDestroyDisposable() {
        enterDisposable?.dispose()
        enterDisposable = null
        guildInfoDisposable?.dispose()
        guildInfoDisposable = null
    }


    override fun getLayoutId(): Int = R.layout.fragment_live_loading

    override fun initView(views: View?) {
        roomId = arguments?.getLong("roomId") ?: 0

        // The animation is stopped again in onDestroyView.
        loadingImg.startAnim()

        // The background image URL may be null if the factory was given none.
        FrescoUtil.showUrlBlur(bgDraweeView, arguments?.getString("roomBgImg"), 4, 10)
    }

    override fun lazyData() {
    }


    /**
     * 调用后台用户进入房间接口
     */
    fun startLiveNewActivity(agreeFlag: Int = 1) {
        EventBus.getDefault().post(ChargeTimeDialog.DismissChargeDialog(true))
        // roomId is re-read here so that this method works even if it is called before initView
        // has run.
        this.roomId = arguments?.getLong("roomId") ?: 0

        // Stops the watch-time statistics for the previous room before the new enter request
        // starts.
        LiveStatisticsManager.getInstance().onStopWatchTime()
        //先调用服务器接口再切换    //验证用户可否进入房间
        LiveApi.getInstance()
                .userEnter(roomId, "", agreeFlag)
                .`as`(RxUtil.bindLifecycle(this))
                .subscribe(object : HttpObserver<HttpResult<String>>() {

                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        // The handle is kept so that onDestroyDisposable can cancel the request
                        // and the later IM callback can detect that cancellation.
                        enterDisposable = d
                    }

                    override fun onError(e: HttpErrorException) {
                        LogUtil.live("user switch userEnter api error [code:${e.code},msg:${e.message}]")
                        // The HTTP error code is passed through unchanged as the listener's code.
                        listener?.switchNextRoom(e.code, mContext.getString(R.string.enter_the_room_failure))
                    }

                    override fun onSuccess(t: HttpResult<String>) {
                        // Every subCode except 7 dismisses the charge dialog again here. Subcode 7
                        // leaves it to the payment branches below.
                        if (t.subCode != 7) {//等于7是直播间门票相关的   此时暂不取消充值会员弹窗
                            EventBus.getDefault().post(ChargeTimeDialog.DismissChargeDialog(true))
                        }
                        if (t.subCode == 1) {//成功跳转
                            // For subCode 1 the obj string is parsed as the room info.
                            val roomInfo = JSON.parseObject(t.obj, LiveRoomInfo::class.java)
                            //切换房间-正常流程的创建类型与切换前的不一致
                            if (roomInfo.roomType != LiveSwitchManager.getInstance().roomType) {
                                // A room whose roomType differs from the one LiveSwitchManager
                                // holds is reported with code 6 and the anchor-offline text, and
                                // no IM join happens.
                                listener?.switchNextRoom(6, mContext.getString(R.string.anchor_offline))
                                return
                            }
                            if (roomInfo.roomAttribution == 2) {//公会直播间
                                // Guild rooms need the guild data stored before getRoomInfoSuccess
                                // runs, so they go through getGuildInfo first.
                                getGuildInfo(roomInfo)
                            } else {
                                getRoomInfoSuccess(roomInfo)
                            }
                        } else if (t.subCode == 5) {
                            // For subCode 5 a default LiveStartConfigBuilder opens the live
                            // activity, and the listener is not called.
                            LiveStartHelperNew.openLiveActivity(mContext, LiveStartConfigBuilder())
                        } else if (t.subCode == 3 || t.subCode == 4 || t.subCode == 6) {
                            // For subCodes 3, 4 and 6 the server's subCode is reported with the
                            // anchor-offline text.
                            listener?.switchNextRoom(t.subCode, mContext.getString(R.string.anchor_offline))
                        } else if (t.subCode == 2) {
                            listener?.switchNextRoom(t.subCode, mContext.getString(R.string.anchor_offline))
                        } else if (t.subCode == 7) {//收费房间进入
                            // For subCode 7 obj is parsed as the payment description. A
                            // paymentMode other than 1 or 2 matches no branch, so no dialog opens
                            // and the listener is not called.
                            val openRoomTypeVo = JSON.parseObject(t.obj, OpenRoomTypeVo::class.java)
                            when (openRoomTypeVo.paymentMode) {
                                1 -> {//门票
                                    EventBus.getDefault().post(ChargeTimeDialog.DismissChargeDialog(true))
                                    // For example, with paymentMode 1 confirming the ticket dialog
                                    // calls startLiveNewActivity(0), while declining reports
                                    // subCode 7 with the next-room text.
                                    ChargeTicketsDialog.showDialog(context,
                                            openRoomTypeVo.ticketPrice, true) { isConfirm ->
                                        if (isConfirm) {
                                            startLiveNewActivity(0)
                                        } else {
                                            listener?.switchNextRoom(t.subCode, mContext.getString(R.string.next_room_tip))
                                        }
                                    }
                                }
                                2 -> {//计时
                                    EventBus.getDefault().post(ChargeTimeDialog.DismissChargeDialog(true))
                                    ChargeTimeDialog.showDialog(context,
                                            openRoomTypeVo.ticketPrice, openRoomTypeVo.deductTime,
                                            true) { isConfirm ->
                                        if (isConfirm) {//充值会员
                                            startLiveNewActivity(0)
                                        } else {
                                            listener?.switchNextRoom(t.subCode, mContext.getString(R.string.next_room_tip))
                                        }
                                    }
                                }
                            }
                        } else if (t.subCode == 8) {//弹框提示
                            // The host context must be an AppCompatActivity for this cast. Button
                            // indexes follow the order of addBtn, so 0 is cancel and 1 is top up.
                            TipsDialog.Builder()
                                    .setTitle("")
                                    .setTips(mContext.getString(R.string.money_enough_not_watch))
                                    .addBtn(context?.getString(R.string.cancel))
                                    .addBtn(context?.getString(R.string.top_up))
                                    .setCanceledOnTouchOutside(false)
                                    .create((context as AppCompatActivity).supportFragmentManager)
                                    .setOnBtnClickListener { index ->
                                        when (index) {
                                            0 -> {
                                                listener?.switchNextRoom(t.subCode, mContext.getString(R.string.next_room_tip))
                                            }
                                            1 -> {
                                                // Before the recharge screen opens, ActivityManager
                                                // is asked to finish activities relative to
                                                // MainActivity.
                                                ActivityManager.getInstance().finishExcludeTagetActivityUp(MainActivity::class.java)
                                                RechargeMasonryNewActivity.openAct(mContext)
                                            }
                                        }
                                    }
                        } else if (t.subCode == 9) {//直播间不可查看
                            listener?.switchNextRoom(t.subCode, mContext.getString(R.string.not_permission_watch_live))
                        } else {
                            // Any other subCode, including ones not listed above, is reported with
                            // the generic enter-failure text.
                            listener?.switchNextRoom(t.subCode, mContext.getString(R.string.enter_the_room_failure))
                        }
                    }
                })
    }

    //请求公会主播和房间信息
    private fun getGuildInfo(roomInfo: LiveRoomInfo) {
        // If guildRoomInfo returns null, nothing subscribes and this room never reaches the
        // listener.
        LiveApi.getInstance().guildRoomInfo(roomId)?.`as`(RxUtil.bindLifecycle(this))
                ?.subscribe(object : HttpObserver<VideoGuildRoomInfo>() {

                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        guildInfoDisposable = d
                    }

                    override fun onError(e: HttpErrorException) {
                        LogUtil.live("user switch guildRoomInfo api error [code:${e.code},msg:${e.message}]")
                        listener?.switchNextRoom(e.code, mContext.getString(R.string.enter_the_room_failure))
                    }

                    override fun onSuccess(t: VideoGuildRoomInfo) {
                        // The guild info must be stored first, because updateGuildAnchorInfo reads
                        // it back from LiveRoomManager rather than taking it as a parameter.
                        LiveRoomManager.getInstance().guildRoomInfo = t
                        updateGuildAnchorInfo(roomInfo)
                        getRoomInfoSuccess(roomInfo)
                    }
                })
    }

    //公会房间-主要是更新取自拍卖主播的资料
    private fun updateGuildAnchorInfo(roomInfo: LiveRoomInfo) {
        // Copies the auction anchor's id, numId, nickname and avatar over the room's anchor info.
        // A new LiveAnchorInfo is used when the room has none.
        val guildUserInfo = roomInfo.liveUserInfo ?: LiveAnchorInfo()
        // The parameter is kept as liveRoomInfo because the next line shadows the name roomInfo
        // with the guild info.
        val liveRoomInfo = roomInfo
        val roomInfo = LiveRoomManager.getInstance().guildRoomInfo
        if (roomInfo != null) {
            val paimaiAnchorUserInfo = roomInfo.paimaiAnchorUserInfo
            if (paimaiAnchorUserInfo != null) {
                guildUserInfo.userId = paimaiAnchorUserInfo.userId
                guildUserInfo.numId = paimaiAnchorUserInfo.numId
                guildUserInfo.nickname = paimaiAnchorUserInfo.nickname
                guildUserInfo.headimgUrl = paimaiAnchorUserInfo.headimgUrl
                // The anchor info is written back to the room only when the guild data carries an
                // auction anchor. Otherwise the room is left unchanged.
                liveRoomInfo.liveUserInfo = guildUserInfo
            }
        }
    }


    //房间信息拉取完成
    private fun getRoomInfoSuccess(roomInfo: LiveRoomInfo) {
        // Records the time of entry on the room object that is handed to loadSuccess.
        roomInfo.firstEnterRoomTime = System.currentTimeMillis()
        //设置登录用户余额
        if (UserUtil.isLogin()) {
            val balance = roomInfo.diamondAalance
            // An empty balance string leaves the stored user balance unchanged.
            if (balance.isNotEmpty()) {
                UserUtil.setUserMasonryBalance(balance.toLong())
            }
        }
        // Only onFinish acts on the join result. The success and error callbacks are intentionally
        // empty.
        ImHelper.joinGroup(roomId.toString(), object : ImGroupCallBack {
            override fun onSuccess(data: Any?) {}
            override fun onError(errCode: Int, errMsg: String?) {}
            override fun onFinish(result: Boolean) {
                // A null enterDisposable means onDestroyDisposable ran after the enter request, so
                // the join result is dropped and the listener is never called.
                if (enterDisposable == null) {
                    return
                }
                // A failed join is reported only for logged-in users. A logged-out user whose join
                // fails still gets loadSuccess and valid-watch tracking.
                if (!result && UserUtil.isLogin()) {//加入房间失败
                    listener?.switchNextRoom(0, mContext.getString(R.string.enter_the_room_failure))
                } else {
                    listener?.loadSuccess(roomInfo)
                    // Valid-watch tracking uses the room id held by LiveRoomManager rather than
                    // this fragment's roomId.
                    LiveStatisticsManager.getInstance().startValidWatch(LiveRoomManager.getInstance().getInfoRoomId())
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        loadingImg.stopAnim()
    }

    companion object {

        /**
         * Stores the two arguments that initView and startLiveNewActivity read back under the same
         * keys.
         */
        fun getInstance(roomId: Long, roomBgImg: String?) = LiveLoadingFragment().apply {
            val bundle = Bundle()
            bundle.putLong("roomId", roomId)
            bundle.putString("roomBgImg", roomBgImg)
            arguments = bundle
        }

    }

    /**
     * Receives the outcome of an enter attempt. loadSuccess carries the room after the IM join,
     * and switchNextRoom carries a server, HTTP or local code with a localized reason.
     */
    interface OnActionListener {
        fun loadSuccess(roomInfo: LiveRoomInfo)
        fun switchNextRoom(code: Int, reason: String)
    }

}
