/*
 * Draws a voice room's seat panel: one anchor seat plus eight numbered seats, inflated from one of
 * two layouts depending on whether the room is a marriage room. LiveVoiceLinkerManager's linker
 * list drives setLinkerInfo, which redraws every seat and rebinds its click handlers. Volume
 * callbacks and EventBus events (emoji, joke animation, permission results) then update single
 * seats. Clicking an empty seat posts a permission request, and the matching result event submits
 * the seat application. Emoji events are queued and played one per 300 ms tick. Everything
 * registered in initView is released in onDetachedFromWindow.
 */
package com.live.voice_room.bussness.live.view.widget.voice

import android.Manifest
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.data.bean.EmojiBean
import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean
import com.live.voice_room.bussness.live.data.imresult.MarrySeatChangerNotice
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.manager.LiveVoiceMarryManager
import com.live.voice_room.bussness.live.util.DialogHelper
import com.live.voice_room.bussness.live.util.LiveVideoLianMaiHelper
import com.live.voice_room.bussness.live.util.LiveVoiceLianMaiHelper
import com.live.voice_room.bussness.live.util.LiveVoiceMarryHelper
import com.live.voice_room.bussness.live.util.listener.ApiCallBack
import com.live.voice_room.bussness.live.util.listener.DoubleClickListener
import com.live.voice_room.bussness.live.view.dialog.LiveVideoLinkerWaitDialog
import com.live.voice_room.bussness.live.view.dialog.LiveVoiceEmojiNewDialog
import com.live.voice_room.bussness.live.view.dialog.UserInfoNewDialog
import com.live.voice_room.bussness.live.view.dialog.gift.GiftNewDialog
import com.live.voice_room.common.widget.ItemDialog
import com.live.voice_room.event.LivePremissionReqBus
import com.live.voice_room.event.LivePremissionResBus
import com.live.voice_room.event.SendLiveVoiceLinkerView
import com.live.voice_room.util.UserUtil
import io.agora.rtc.IRtcEngineEventHandler
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Description:连麦区域
 *
 */
class LiveVoiceLinkerView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, def: Int = 0) : ConstraintLayout(context, attributeSet, def) {

    /**
     * Sent with every seat permission request. voiceReqCode tags that request so permission()
     * reacts only to results carrying the same code.
     */
    private val voicePermissionList = arrayOf(Manifest.permission.RECORD_AUDIO)
    private val voiceReqCode = 300

    /**
     * Index i holds seat i + 1, so seat number n is always read at seatNum - 1, e.g. seat 3 at
     * index 2. It is filled in initView before any lookup.
     */
    private lateinit var seatListView: MutableList<LiveVoiceLinkerItemView>

    /**
     * Kept as a field so the same instance can be removed in onDetachedFromWindow.
     */
    private lateinit var marryStateChangerListener: LiveVoiceMarryManager.OnMarryStateChangerListener

    /**
     * Runs during construction, so EventBus registration and the emoji timer start as soon as the
     * view is built.
     */
    init {
        initView()
    }

    //判断座位是否有人
    fun isEmpty(seat: Int) = seatListView[seat - 1].isEmpty()

    //判断房主是否在麦位上
    fun isAnchorEmpty() = findViewById<LiveVoiceLinkerItemView>(R.id.anchorItemView).isEmpty()

    //判断所有麦位和房主位是否都为空
    fun isAllEmpty(): Boolean = seatListView.all { it.isEmpty() } && isAnchorEmpty()

    /**
     * 是否是语音互动夫妻房
     */
    private fun isVoiceLinkerMarry() = LiveRoomManager.getInstance().isVoiceMarryRoom()

    private fun initView() {
        // Registered before the sticky post below. This is undone in onDetachedFromWindow.
        EventBus.getDefault().register(this)
        // The room type is read once, at construction. The seat lookups below expect the chosen
        // layout to provide anchorItemView and seat1ItemView through seat8ItemView.
        if (isVoiceLinkerMarry()) {
            inflate(context, R.layout.widget_live_voice_marry_linker, this)
        } else {
            inflate(context, R.layout.widget_live_voice_linker, this)
        }
        // Top padding is 72dp converted to pixels plus the status bar height.
        setPaddingRelative(0, ViewUtil.dip2px(72F) + ViewUtil.getStatusBarHeight(context), 0, 0)
        // List order fixes the seat-number mapping that every seatNum - 1 lookup relies on.
        seatListView = mutableListOf(
                findViewById(R.id.seat1ItemView),
                findViewById(R.id.seat2ItemView),
                findViewById(R.id.seat3ItemView),
                findViewById(R.id.seat4ItemView),
                findViewById(R.id.seat5ItemView),
                findViewById(R.id.seat6ItemView),
                findViewById(R.id.seat7ItemView),
                findViewById<LiveVoiceLinkerItemView>(R.id.seat8ItemView)
        )
        //连麦列表发生了变化
        LiveVoiceLinkerManager.getInstance().setOnLinkerChangerListener(object : LiveVoiceLinkerManager.OnLinkerChangerListener {
            // Notifies the gift listener, if one is set, before redrawing the seats from the
            // current list.
            override fun onChanger() {
                LiveVoiceLinkerManager.getInstance().onGiftLinkerChangerListener?.onChanger()
                setLinkerInfo()
            }
        })

        //音量发生了变化
        LiveVoiceLinkerManager.getInstance().setOnAudioVolumeListener(object : LiveVoiceLinkerManager.OnAudioVolumeListener {
            // Delegates straight to setAudioVolumeList.
            override fun onAudioVolumeListener(audioVolumeList: Array<out IRtcEngineEventHandler.AudioVolumeInfo>?) {
                //显示
                setAudioVolumeList(audioVolumeList = audioVolumeList)
            }
        })

        //夫妻房第8个麦位显示老板位
        if (isVoiceLinkerMarry()) {
            // In marriage rooms seat 8 gets the boss appearance.
            findViewById<LiveVoiceLinkerItemView>(R.id.seat8ItemView).showBossUI()
        }
        // The task is assigned here, before any emoji event can be handled. Its timer keeps
        // ticking until end() is called on detach.
        task = EmojiTask(this).apply {
            start()
        }
        //发送当前连麦视图
        EventBus.getDefault().postSticky(SendLiveVoiceLinkerView(this))
        // The marriage listener is added for every room type. setMarryState ignores calls when the
        // layout has no marryMvpView.
        initMarryView()
    }

    /**
     * Redraws the eight seats, then the anchor seat. Avatar screen positions are read 500 ms
     * later, once layout has had time to run.
     */
    fun initData() {
        //根据列表设置麦位展示
        setLinkerInfo()
        //房主
        setAnchorInfo()
        postDelayed({
            // onWindowFocusChanged also refreshes these positions.
            getSetUserImgLocal()
        }, 500)

    }


    /**
     * 语音夫妻房初始化
     */
    private fun initMarryView() {
        marryStateChangerListener = object : LiveVoiceMarryManager.OnMarryStateChangerListener {
            override fun onChanger(state: Int) {
                setMarryState(state)
            }
        }
        LiveVoiceMarryManager.getInstance().addMarryStateChangerListener(marryStateChangerListener)
    }

    private fun setMarryState(state: Int) {
        // Stops here when the inflated layout has no marryMvpView, so the view lookups below are
        // never made on it.
        if (findViewById<VoiceMarryMvpView>(R.id.marryMvpView) == null) return
        // Only state 0 (matching) and state 4 (ended) change the UI. Any other value leaves it as
        // it is.
        when (state) {
            //匹配中
            0 -> {
                // Shows the eight seats, the MVP view and the control view, and hides the result
                // view.
                toggleItemView(true)
                findViewById<VoiceMarryMvpView>(R.id.marryMvpView).visibility = View.VISIBLE
                findViewById<VoiceLinkerControlView>(R.id.marryControlView).visibility = View.VISIBLE
                findViewById<VoiceMarryResult>(R.id.voiceMarryResult).visibility = View.GONE
            }
            //结束
            4 -> {
                // Hides the seats and panels with INVISIBLE, so they keep their layout space while
                // the result is shown.
                toggleItemView(false)
                findViewById<VoiceLinkerControlView>(R.id.marryControlView).visibility = View.INVISIBLE
                findViewById<VoiceMarryResult>(R.id.voiceMarryResult).showResult()
                findViewById<VoiceMarryMvpView>(R.id.marryMvpView).visibility = View.INVISIBLE
            }
        }
    }


    /**
     * Affects only the eight numbered seats. The anchor seat is never toggled here.
     */
    private fun toggleItemView(isShow: Boolean) {
        val visibility = if (isShow) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        seatListView.forEach {
            it.visibility = visibility
        }
    }

    /**
     * Collects avatar screen positions, anchor first, then seats 1 to 8. Any position with a zero
     * or negative x or y is skipped. So the shared list's indexes need not match seat numbers: if
     * the anchor reads (0,0), entry 0 belongs to the first seat with a positive position.
     */
    private fun getSetUserImgLocal() {
        val setUserImgLocalList = arrayListOf<IntArray>()
        val anchorViewPosition = findViewById<LiveVoiceLinkerItemView>(R.id.anchorItemView).getUserImageLocal()
        if (anchorViewPosition[0] > 0 && anchorViewPosition[1] > 0) {
            setUserImgLocalList.add(anchorViewPosition)
        }
        seatListView.forEach { itemView ->
            val linkerViewPosition = itemView.getUserImageLocal()
            if (linkerViewPosition[0] > 0 && linkerViewPosition[1] > 0) {
                setUserImgLocalList.add(linkerViewPosition)
            }
        }
        // Replaces the shared list's contents wholesale, so positions from an earlier layout do
        // not linger.
        LiveVoiceLinkerManager.getInstance().userImgLocalList.clear()
        LiveVoiceLinkerManager.getInstance().userImgLocalList.addAll(setUserImgLocalList)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        getSetUserImgLocal()
    }

    /**
     * Re-applies the anchor seat's appearance and replaces its click listener.
     */
    fun setAnchorInfo() {
        findViewById<LiveVoiceLinkerItemView>(R.id.anchorItemView).showAnchorUI()
        findViewById<LiveVoiceLinkerItemView>(R.id.anchorItemView).setOnClickListener {
            // Clicks do nothing while roomInfo is null.
            LiveRoomManager.getInstance().roomInfo?.let {
                // A click within 500 ms of the previous one is ignored.
                if (!NotClickDoubleUtil.isFastDoubleClick(500)) {
                    if (UserUtil.isLoginToDialog()) {
                        //点击的头像并且不是房主
                        if (!LiveRoomManager.getInstance().isAnchor()) {
                            // Other viewers open the anchor's profile; the anchor instead gets the
                            // emoji dialog.
                            LiveRoomManager.getInstance().roomInfo?.liveUserInfo?.let { liveUserInfo ->
                                UserInfoNewDialog.showDialog(context, liveUserInfo.userId, true)
                            }
                        } else {
                            //点击的房主
                            LiveVoiceEmojiNewDialog.showDialog(context)
                        }
                    }
                }
            }
        }
    }

    /**
     * Negative values are dropped; zero and above are shown.
     */
    fun updateAnchorHeartRate(heartRate: Int) {
        if (heartRate >= 0) {
            findViewById<LiveVoiceLinkerItemView>(R.id.anchorItemView).updateAnchorHeartRate(heartRate)
        }
    }

    /**
     * For each seat, searches the linker list for the first entry whose seatNum equals that seat's
     * number. It shows that entry and binds its click handlers, or shows the empty state.
     * Listeners are rebound on every call, replacing earlier ones.
     */
    fun setLinkerInfo() {
        //语音聊天室专用
        val linkerList = LiveVoiceLinkerManager.getInstance().linerList
        //对比
        seatListView.forEach { viewItem ->
            val seatNum = seatListView.indexOf(viewItem) + 1
            // Stays false when no linker entry targets this seat, which selects the empty-seat
            // branch below.
            var isLinker = false
            for (linkerItem in linkerList) {
                if (linkerItem.seatNum == seatNum) {
                    isLinker = true
                    viewItem.showLinkerUI(linkerItem)
                    // When the header image is null, the seat gets no click listener.
                    viewItem.getUserHeaderImg()?.setOnClickListener(DoubleClickListener(object : DoubleClickListener.DoubleClickCallBack {
                        override fun oneClick() {
                            // The priority is: your own seat opens the emoji dialog. Next, the
                            // anchor, or a manager clicking a non-manager (roomManager == 0), gets
                            // the action menu. Otherwise a logged-in viewer sees the user's
                            // profile.
                            if (NotClickDoubleUtil.isFastDoubleClick(500)) return
                            //点击的是自己
                            if (linkerItem.userId == UserUtil.getUserId()) {
                                LiveVoiceEmojiNewDialog.showDialog(context = context)//播放表情
                            }
                            //房主点击，或管理员点击非管理员
                            else if (LiveRoomManager.getInstance().isAnchor() || (LiveRoomManager.getInstance().isManager() && linkerItem.roomManager == 0)) {
                                //用户操作
                                onAnchorClickLinkerSear(linkerItem)
                            } else if (UserUtil.isLoginToDialog()) {
                                //将连麦弹窗的状态改改变
                                EventBus.getDefault().post(LiveVideoLinkerWaitDialog.ShowThisDialog(true))
                                // The event above is posted before the profile dialog opens.
                                UserInfoNewDialog.showDialog(context, linkerItem.userId, true)
                            }
                        }

                        // Acts only on your own seat: a confirmation dialog whose result 1 leaves
                        // the seat.
                        override fun doubleClick() {
                            //双击
                            if (linkerItem.userId == UserUtil.getUserId()) {
                                // Assumes the view's context is an AppCompatActivity; any other
                                // context throws ClassCastException at this cast.
                                DialogHelper.userDownMicroDialog((context as AppCompatActivity).supportFragmentManager) {
                                    if (it == 1) {
                                        //下麦
                                        downLianMai(linkerItem)
                                    }
                                }
                            }
                        }

                    }))
                    // Stops at the first entry for this seat; later entries with the same seatNum
                    // are not shown.
                    break
                }
            }
            if (!isLinker) {
                // Empty seats get the empty appearance and a fresh click listener.
                viewItem.showNoneUI(seatNum = seatNum)
                viewItem.noneImg?.setOnClickListener(DoubleClickListener(object : DoubleClickListener.DoubleClickCallBack {
                    override fun oneClick() {
                        // Uses NotClickDoubleUtil's default interval, unlike the 500 ms passed for
                        // occupied seats.
                        if (!NotClickDoubleUtil.isFastDoubleClick()) {
                            if (UserUtil.isLoginToDialog()) {
                                //判断是不是在连麦中,直接发送替换麦位消息
                                if (LiveVoiceLinkerManager.getInstance().isLinker() &&
                                        LiveRoomManager.getInstance().isVoiceMarryRoom() &&
                                        LiveVoiceMarryManager.getInstance().currState == LiveVoiceMarryManager.marryNoneState) {
                                    // Already seated in a marriage room with no game running: the
                                    // click moves the user to this seat instead of applying.
                                    replaceSeatClick(seatNum)
                                    return
                                } else if (LiveVoiceLinkerManager.getInstance().isLinker() &&
                                        LiveRoomManager.getInstance().isVoiceMarryRoom() &&
                                        LiveVoiceMarryManager.getInstance().currState != LiveVoiceMarryManager.marryNoneState) {
                                    // Already seated in a marriage room while a game is in any
                                    // other state: a toast, and nothing else.
                                    ToastUtil.showMsg(context.getString(R.string.not_replace_seat))
                                    return
                                }
                                // The seat is remembered here because the permission result
                                // arrives later, in permission(), which then calls
                                // onClickNoneSeat.
                                lastClickSeatNum = seatNum
                                EventBus.getDefault().post(LivePremissionReqBus(voicePermissionList, voiceReqCode))
                            }
                        }
                    }

                    // Double clicks on an empty seat do nothing.
                    override fun doubleClick() {
                    }
                }))
            }
        }
    }


    //替换麦位
    private fun replaceSeatClick(replaceSearNum: Int) {
        // On success, finds the local entry whose seatNum and userId match the notice and moves it
        // to upSeatNum. It then fires the change listener, which redraws the seats via
        // setLinkerInfo.
        LiveVoiceMarryHelper.marryReplaceSeat(LiveRoomManager.getInstance().roomId, replaceSearNum, object : ApiCallBack {
            override fun onSuccess(data: Any?) {
                // Assumes the success payload is a MarrySeatChangerNotice.
                val marrySeatChangerNotice = data as MarrySeatChangerNotice
                val voiceLinkerList = LiveVoiceLinkerManager.getInstance().linerList
                for (linkerItem in voiceLinkerList) {
                    if (linkerItem.seatNum == marrySeatChangerNotice.seatNum && linkerItem.userId == marrySeatChangerNotice.userId) {
                        linkerItem.seatNum = marrySeatChangerNotice.upSeatNum
                        LiveVoiceLinkerManager.getInstance().onLinkerChangerListener?.onChanger()
                        break
                    }
                }
            }

            // Errors are ignored, so the local seats stay as they were.
            override fun onError(errCode: Int, errMsg: String?) {
            }

        })
    }


    //音量发生了变化显示到列表上
    fun setAudioVolumeList(audioVolumeList: Array<out IRtcEngineEventHandler.AudioVolumeInfo>?) {
        // A null or empty array changes nothing.
        if (audioVolumeList.isNullOrEmpty()) return
        // The anchor id is narrowed to Int so it can be compared with the engine's Int uids.
        val anchorUid = LiveRoomManager.getInstance().currAnchorId.toInt()
        for (audioVolumeInfo in audioVolumeList) {
            // A matching anchor uid animates the anchor seat. Any other uid is looked up among
            // linkers, and uids with no linker are ignored.
            if (audioVolumeInfo.uid == anchorUid) {
                findViewById<LiveVoiceLinkerItemView>(R.id.anchorItemView).showAudioVolumeAnim(audioVolumeInfo.volume)
            } else {
                for (linkerItem in LiveVoiceLinkerManager.getInstance().linerList) {
                    if (audioVolumeInfo.uid == linkerItem.userId.toInt()) {
                        // Maps the linker's seat to its view, e.g. seatNum 5 animates
                        // seatListView[4].
                        seatListView[linkerItem.seatNum -1].showAudioVolumeAnim(audioVolumeInfo.volume)
                        break
                    }
                }
            }
        }
    }


    //连麦按钮操作
    private var lastClickSeatNum = 0

    /**
     * Returns without applying in a video live room, for the anchor, or when linkerState is not 0.
     */
    private fun onClickNoneSeat() {
        //视频直播不处理
        if (LiveRoomManager.getInstance().isVideoLive()) return
        //如果是房主或者已经连麦不往下执行
        if (LiveRoomManager.getInstance().isAnchor() || LiveVoiceLinkerManager.getInstance().linkerState != 0) return
        // Applies for lastClickSeatNum, passing the user id as a string and 1 for managers, 0
        // otherwise.
        LiveVoiceLianMaiHelper.applyShangMai(UserUtil.getUserId().toString(), lastClickSeatNum,
                if (LiveRoomManager.getInstance().isManager()) 1 else 0,
                object : ApiCallBack {
                    override fun onSuccess(data: Any?) {
                        // Moves the state from 0 to 1 only. A state already changed elsewhere is
                        // left alone.
                        if (LiveVoiceLinkerManager.getInstance().linkerState == 0) {
                            LiveVoiceLinkerManager.getInstance().setLinkerState(1)
                        }
                    }

                    override fun onError(errCode: Int, errMsg: String?) {
                        // Error code 430 is handled the same way as success. Every other error
                        // leaves the state unchanged.
                        if (errCode == 430) {
                            if (LiveVoiceLinkerManager.getInstance().linkerState == 0) {
                                LiveVoiceLinkerManager.getInstance().setLinkerState(1)
                            }
                        }
                    }
                })
    }

    //房主点击麦位
    internal fun onAnchorClickLinkerSear(linkerItem: VoiceLianmaiBean) {
        // The position numbers match the item order built in getLinkerHandler.
        ItemDialog.showDialog(context, getLinkerHandler(linkerItem), object : ItemDialog.OnActionListener {
            override fun onPositionClick(position: Int) {
                when (position) {
                    //查看资料
                    0 -> UserInfoNewDialog.showDialog(context, linkerItem.userId, true)
                    //赠送礼物
                    1 -> GiftNewDialog.showDialog(context, LiveRoomManager.getInstance().roomId, linkerItem.headimgUrl, linkerItem.nickname, linkerItem.userId)
                    //开启或关闭麦克风
                    2 -> {
                        microState(linkerItem)
                    }
                    //下麦
                    3 -> {
                        downLianMai(linkerItem)
                    }
                }
            }

        })
    }

    /**
     * Four items in fixed order: profile, gift, microphone toggle, leave seat. The third label
     * depends on isOpenMicro, and the last item uses a different color.
     */
    private fun getLinkerHandler(linkerItem: VoiceLianmaiBean): MutableList<ItemDialog.Item> {
        val colorItem = ContextCompat.getColor(context, R.color.color_text_black)
        return mutableListOf(
                ItemDialog.Item(context.getString(R.string.see_person_data), colorItem),
                ItemDialog.Item(context.getString(R.string.give_gift), colorItem),
                if (linkerItem.isOpenMicro)
                    ItemDialog.Item(context.getString(R.string.mute_micro), colorItem) else
                    ItemDialog.Item(context.getString(R.string.open_microphone), colorItem),
                ItemDialog.Item(context.getString(R.string.down_linker), ContextCompat.getColor(context, R.color.color_feature_2))
        )
    }

    //下麦
    internal fun downLianMai(linkerItem: VoiceLianmaiBean) {
        // Sends the linker's user id as a string. Both callbacks are empty, so this view changes
        // nothing on its own.
        LiveVoiceLianMaiHelper.voiceLianMaiDown(linkerItem.userId.toString(), object : ApiCallBack {
            override fun onSuccess(data: Any?) {}

            override fun onError(errCode: Int, errMsg: String?) {}

        })
    }

    //开关麦克风
    private fun microState(linkerItem: VoiceLianmaiBean) {
        // Sends the opposite of the current microphone state: 0 when it is open, 1 when it is
        // closed. Results are not handled here.
        LiveVideoLianMaiHelper.lianMaiMicro(linkerItem.userId, if (linkerItem.isOpenMicro)
            0
        else 1,
                object : ApiCallBack {
                    override fun onSuccess(data: Any?) {
                    }

                    override fun onError(errCode: Int, errMsg: String?) {
                    }
                })
    }

    //权限
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun permission(livePermissionRes: LivePremissionResBus) {
        // Results carrying any other request code are ignored.
        if (livePermissionRes.reqCode == voiceReqCode) {
            if (livePermissionRes.isSuccess) {
                //申请上麦
                onClickNoneSeat()
            } else {
                ToastUtil.showMsg(context.getString(R.string.lack_permission_cannot_voice_linker))
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 播放动画
    ///////////////////////////////////////////////////////////////////////////
    //语音8宫格

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun emoji(emojiBean: EmojiBean) {
        // Emojis are queued rather than played at once. EmojiTask hands them to handleEmoji one
        // per tick.
        task.put(emojiBean)
    }

    fun clearHeart() {
    }

    private var touziPoint = 0

    /**
     * Plays the emoji on the anchor seat.
     */
    private fun playEmojiAnchorPng(emojiPng: String) {

        findViewById<LiveVoiceLinkerItemView>(R.id.anchorItemView).showEmojiPng(emojiPng)

        touziPoint = 0
    }

    private fun playEmojiPng(seat: Int, emojiPng: String, notify: Int = 0) {
        // Seat numbers past the list are dropped, e.g. seat 9 gives index 8, which is not below
        // the size of 8.
        if (seat - 1 >= seatListView.size) {
            return
        }

        seatListView[seat - 1].showEmojiPng(emojiPng, notify)

        touziPoint = 0
    }

    /**
     * Nothing plays when the linker list is empty. With one linker, the emoji plays on that
     * linker's seat with notify 1. Otherwise LiveVoiceEmojiNewDialog animates it from selectSeat
     * across the seat views.
     */
    private fun playShuiQiangEmoji(selectSeat: Int, emoji: String) {
        val linkerList = LiveVoiceLinkerManager.getInstance().linerList
        //只有房主不能放
        if (linkerList.size == 0) return

        //只有一人不用放鱼可以播放他的表情
        if (linkerList.size == 1) {
            playEmojiPng(linkerList[0].seatNum, emoji, 1)
            return
        }
        //选中对应的表情

        LiveVoiceEmojiNewDialog.playShuiQiangEmoji(selectSeat, emoji, seatListView)

    }


    /**
     * Fires every 300 ms on the Timer's thread and posts work to the view's main thread. Each
     * posted block removes at most one queued emoji, so playback is at most about three per
     * second. The queue is filled by emoji() and drained by posted blocks, both on the main
     * thread. The view is held weakly, so ticks do nothing once it has been collected.
     */
    class EmojiTask(view: LiveVoiceLinkerView) : TimerTask() {
        private var weak: WeakReference<LiveVoiceLinkerView>? = WeakReference(view)
        var timer: Timer? = null
        var list: LinkedList<EmojiBean> = LinkedList()

        fun put(emojiBean: EmojiBean) {
            list.add(emojiBean)
        }

        /**
         * Schedules this task itself with no delay and a 300 ms period. A TimerTask can be
         * scheduled only once, so start must be called once per instance.
         */
        fun start() {
            timer = Timer().apply {
                schedule(this@EmojiTask, 0, 300)
            }
        }

        /**
         * Cancelling the timer stops all further ticks; any emojis still queued are never played.
         */
        fun end() {
            timer?.cancel()
        }

        override fun run() {
            weak?.get()?.post {
                if (list.size > 0) {
                    weak?.get()?.handleEmoji(list.removeFirst())
                }
            }
        }

    }

    private lateinit var task: EmojiTask

    /**
     * Emojis from other users are throttled through the shared anim_seats set. Your own emojis
     * skip this check. A notify 1 emoji plays only when the set is empty and then marks every seat
     * busy. Any other emoji is skipped if its seat is already marked, and otherwise marks it.
     */
    private fun handleEmoji(emojiBean: EmojiBean) {
        //同时放鱼做个限制，同时只能存在一个
        if (emojiBean.sendUserId != UserUtil.getUserId()) {
            //神烦的道具
            if (emojiBean.notify == 1) {
                //有这个标识了，直接不管他
                if (LiveVoiceEmojiNewDialog.anim_seats.isNotEmpty()) return

                LiveVoiceEmojiNewDialog.anim_seats.clear()
                // 0..8 is inclusive, giving nine entries: index 0 for the anchor plus seats 1 to
                // 8.
                for (x in 0..8) {
                    LiveVoiceEmojiNewDialog.anim_seats.add(x)
                }
            } else {
                //当前动画中不执行当前座位
                if (LiveVoiceEmojiNewDialog.anim_seats.contains(emojiBean.seat.endIndex)) return

                //记录座位当前的标识
                LiveVoiceEmojiNewDialog.anim_seats.add(emojiBean.seat.endIndex)
            }
        }

        val png = emojiBean.emoji.animationFile
        if (png.isNullOrEmpty()) return
        val emojiIndex = emojiBean.seat.endIndex
        // Only indexes 0 to 8 are played; anything else is dropped.
        if (emojiIndex < 0 || emojiIndex > 8) return
        if (emojiBean.notify == 1) {
            //从指定麦位放出神烦的道具
            playShuiQiangEmoji(emojiIndex, png)
        } else {
            // Index 0 means the anchor seat; 1 to 8 are the numbered seats.
            if (emojiIndex == 0) {
                playEmojiAnchorPng(png)
            } else {
                playEmojiPng(emojiIndex, png, emojiBean.notify)
            }
        }
    }

    /**
     * Posted to start the joke animation on the seat of the user with this id.
     */
    data class PlayJokeEventBus(var userId: Long)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlayJokeAnim(playJoke: PlayJokeEventBus) {
        /**
         * The anchor's id animates the anchor seat. Otherwise the first linker with that id is
         * animated, and the return leaves the whole function.
         */
        if (playJoke.userId == LiveRoomManager.getInstance().currAnchorId) {
            findViewById<LiveVoiceLinkerItemView>(R.id.anchorItemView).playJokeAnim()
        } else {
            LiveVoiceLinkerManager.getInstance().linerList.forEach { linkerItem ->
                if (linkerItem.userId == playJoke.userId) {
                    seatListView[linkerItem.seatNum - 1].playJokeAnim()
                    return
                }
            }
        }
    }

    /**
     * Releases what initView set up: the EventBus subscription, the marriage listener and the
     * emoji timer, before the normal detach.
     */
    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        LiveVoiceMarryManager.getInstance().removeMarryStateChangerListener(marryStateChangerListener)
        task.end()
        super.onDetachedFromWindow()
    }
}
