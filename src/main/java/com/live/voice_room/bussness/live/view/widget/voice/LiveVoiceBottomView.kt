/*
 * Runs the bottom control bar of a voice live room: it inflates the buttons, picks which ones show
 * for anchor, room manager or audience, and turns taps into dialogs, panels, mute toggles or a
 * microphone request. Role and mic state are read from singleton managers each time
 * updateUserLayout runs, which happens at init and again on every linker state change. Taps pass
 * through onClick, which first closes any open panel through hideAll. The audience microphone path
 * goes out as a permission request on EventBus and comes back in permission(), which then calls
 * audienceMicroState. Listeners and the EventBus subscription are registered in initView and
 * removed in onDetachedFromWindow.
 */
package com.live.voice_room.bussness.live.view.widget.voice

import android.Manifest
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.glide.ImageUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.data.bean.ChatMessage
import com.live.voice_room.bussness.chat.data.bean.ChatPublicAtMessage
import com.live.voice_room.bussness.chat.manager.ChatConversationManager
import com.live.voice_room.bussness.chat.view.dialog.ChatTabDialog
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.LiveSdkHelper
import com.live.voice_room.bussness.live.data.bean.LivePersonList
import com.live.voice_room.bussness.live.features.joke.JokeMainDialog
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSettingManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.manager.LiveVoiceMarryManager
import com.live.voice_room.bussness.live.util.LiveVideoLianMaiHelper
import com.live.voice_room.bussness.live.util.listener.ApiCallBack
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.dialog.SendMessageDialog
import com.live.voice_room.bussness.live.view.dialog.SoundEffectDialog
import com.live.voice_room.bussness.live.view.dialog.gift.GiftNewDialog
import com.live.voice_room.bussness.share.dialog.ShareMobDialog
import com.live.voice_room.event.LivePremissionReqBus
import com.live.voice_room.event.LivePremissionResBus
import com.live.voice_room.util.UserUtil
import kotlinx.android.synthetic.main.widget_live_voice_bottom_new.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 直播间底部交互按钮视图
 */
class LiveVoiceBottomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Kept so the same instance can be removed from LiveVoiceLinkerManager on detach; set to null
     * afterwards so removal happens once.
     */
    private var stateChangeListener: LiveVoiceLinkerManager.OnLinkerStateChangerListener? = null
    /**
     * The JvmName overrides on the property below rename its generated accessors, so they don't
     * clash on the JVM with these explicit getOnActionListener and setOnActionListener methods.
     */
    fun getOnActionListener(): OnActionListener = onActionListener
    fun setOnActionListener(v: OnActionListener) { onActionListener = v }
    @get:JvmName("onActionListenerValue") @set:JvmName("onActionListenerSetValue")
    lateinit var onActionListener: OnActionListener
    private var conversationChangerListener: ChatConversationManager.OnActionListener? = null
    /**
     * Only the value 1 matters here: together with being in a live room and not the anchor, it
     * makes the message dialog target the anchor by default.
     */
    private var tabPosition: Int = 0

    /**
     * Tags the RECORD_AUDIO request so permission() reacts only to responses carrying this same
     * code.
     */
    private val voiceReqCode = 400

    init {
        initView()
    }

    /**
     * Runs for every touch event, so the parent is asked not to intercept any gesture that reaches
     * this bar.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }

    private fun initView() {
        // Subscribes this view to the EventBus so permission() receives responses; the matching
        // unregister is in onDetachedFromWindow.
        EventBus.getDefault().register(this)
        //View
        inflate(context, R.layout.widget_live_voice_bottom_new, this)
        msgImg.setOnClickListener(this)
        giftBtn.setOnClickListener(this)
        moreBtn.setOnClickListener(this)
        musicBtn.setOnClickListener(this)
        iv_say.setOnClickListener(this)
        jokeBtn.setOnClickListener(this)
        //麦克风按钮
        setMicroImg()
        microBtn.setOnClickListener(this)
        // 麦克风按钮
        setMicroImg()
        // updateUserLayout at the end of initView recomputes this visibility from the role and mic
        // state.
        audienceMicroBtn.visibility = if (LiveVoiceLinkerManager.getInstance().linkerState == 3) View.VISIBLE else View.GONE
        audienceMicroBtn.setOnClickListener(this)
        //本地静音按钮
        setMuteImg()
        userMuteBtn.setOnClickListener(this)
        userShareBtn.setOnClickListener(this)
        //连麦状态监听器
        stateChangeListener = object : LiveVoiceLinkerManager.OnLinkerStateChangerListener {
            // Reruns the role layout, then lets the pager swipe only when the state is 0; any
            // other value, such as 3, disables it.
            override fun onLinkerStateChanger(state: Int) {
                updateUserLayout()
                if (state == 0) {
                    EventBus.getDefault().post(LiveNewActivity.ViewPagerEnable(true))
                } else {
                    EventBus.getDefault().post(LiveNewActivity.ViewPagerEnable(false))
                }
            }

            override fun onMicroStateChanger(state: Int) {

            }
        }
        LiveVoiceLinkerManager.getInstance().addStateChangerListener(stateChangeListener!!)
        // When the more menu hides itself, the tint and background set by the moreBtn click are
        // reverted.
        liveVoiceMoreMenuView.setListener(object : LiveVoiceBottomMoreMenuView.OnActionListener {
            override fun onHide() {
                moreBtn.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
                bottomLayout.setBackgroundResource(R.color.baseTransColor)
            }
        })
        // On ACTION_DOWN the touch is consumed only if hideAll actually closed a panel, so a tap
        // that closes the menu or music view goes no further; when nothing was open, and for all
        // other actions, false lets the event pass on.
        onTouchView.setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        return hideAll()
                    }
                    else -> {
                        return false
                    }
                }
            }
        })
        //未读消息数量监听器
        conversationChangerListener = object : ChatConversationManager.OnActionListener {
            // Badge rule: 150 shows "99+", 7 shows "7", and 0 or a negative count hides the badge.
            override fun onUnreadMessageChanger(count: Int) {
                when {
                    count > 99 -> {
                        markTv.visibility = View.VISIBLE
                        markTv.text = "99+"
                    }
                    count > 0 -> {
                        markTv.visibility = View.VISIBLE
                        markTv.text = "$count"
                    }
                    else -> {
                        markTv.visibility = View.GONE
                    }
                }
            }
        }
        ChatConversationManager.getInstance().addOnActionListener(conversationChangerListener!!)
        // Called after the listener is added, so an unread count reported by this call can reach
        // the badge.
        ChatConversationManager.getInstance().getAllUnreadMessage()

        music.setOnActionListener(object : SoundEffectDialog.OnActionListener, LiveVoiceMusicView.OnActionListener {
            // Every selection first calls stopAllEffects, then plays the chosen item by its raw id
            // and path.
            override fun onSelect(soundEffectItem: SoundEffectDialog.SoundEffectItem) {
                LiveSdkHelper.stopAllEffects()
                LiveSdkHelper.playEffect(soundEffectItem.soundRawId, soundEffectItem.soundPath)
            }
        })
        updateUserLayout()
        // The gift icon is loaded through ImageUtil rather than set directly.
        ImageUtil.loadImg(context, giftBtn, R.mipmap.gift_btn2)
    }

    /**
     * 刷新界面
     */
    fun updateUserLayout() {
        // The anchor check comes first, so an anchor who is also a manager gets the anchor layout.
        if (LiveRoomManager.getInstance().isAnchor) {//主播
            moreBtn.visibility = View.VISIBLE
            userMuteBtn.visibility = View.GONE
            userShareBtn.visibility = View.GONE
            musicBtn.visibility = View.VISIBLE

            audienceMicroBtn.visibility = View.GONE
            microBtn.visibility = View.VISIBLE
            jokeBtn.visibility = View.VISIBLE
        } else if (LiveRoomManager.getInstance().isManager) {//房管
            moreBtn.visibility = View.VISIBLE
            userMuteBtn.visibility = View.VISIBLE
            userShareBtn.visibility = View.VISIBLE
            musicBtn.visibility = View.GONE
            microBtn.visibility = View.GONE
            // A nonzero selfMvpState is treated as being on the mic even when isLinker is false.
            val micState = LiveVoiceMarryManager.getInstance().selfMvpState
            if (LiveVoiceLinkerManager.getInstance().isLinker || micState != 0) {//已经开麦
                audienceMicroBtn.visibility = View.VISIBLE
                userMuteBtn.visibility = View.GONE
                // Manager on the mic with state 1 keeps the share button; with any other nonzero
                // state, or when linked with state 0, share is hidden too.
                if (micState == 1) {
                    jokeBtn.visibility = View.GONE
                } else {
                    userShareBtn.visibility = View.GONE
                    jokeBtn.visibility = View.VISIBLE
                }
            } else {//未开麦
                audienceMicroBtn.visibility = View.GONE
                jokeBtn.visibility = View.VISIBLE
            }
        } else {//观众
            musicBtn.visibility = View.GONE
            microBtn.visibility = View.GONE
            val micState = LiveVoiceMarryManager.getInstance().selfMvpState
            // Audience counts as off the mic only when not linked and selfMvpState is 0; then mute
            // and share show and more is hidden, otherwise the reverse.
            if (!LiveVoiceLinkerManager.getInstance().isLinker && micState == 0) {//未开麦
                audienceMicroBtn.visibility = View.GONE
                jokeBtn.visibility = View.VISIBLE
                moreBtn.visibility = View.GONE
                userMuteBtn.visibility = View.VISIBLE
                userShareBtn.visibility = View.VISIBLE
            } else {//已经开麦
                userMuteBtn.visibility = View.GONE
                userShareBtn.visibility = View.GONE
                audienceMicroBtn.visibility = View.VISIBLE
                moreBtn.visibility = View.VISIBLE
                if (micState == 1) {
                    jokeBtn.visibility = View.GONE
                } else {
                    jokeBtn.visibility = View.VISIBLE
                }
            }
        }
        // 笑话按钮始终隐藏
        jokeBtn.visibility = View.GONE
    }

    /**
     * showAnchorUI and showAudienceUI both end up here; the role still comes from LiveRoomManager,
     * not from which method was called.
     */
    fun updateLayout() {
        updateUserLayout()
    }

    /**
     * 获取引导视图
     * @return LinearLayout
     */
    fun getGuideView(): LinearLayout {
        // Exposes the right-hand button container so a guide overlay can anchor to it.
        return lin_right
    }

    override fun onClick(v: View) {
        // Rapid repeated taps are dropped before any panel is closed or dialog opened.
        if (NotClickDoubleUtil.isFastDoubleClick()) {
            return
        }
        // Each click first closes an open menu or music panel; for moreBtn the menu is then shown
        // again by its own branch.
        hideAll()
        when (v.id) {
            R.id.msgImg -> {
                if (!UserUtil.isLoginToDialog())
                    return
                ChatTabDialog.showDialog(context)
            }
            R.id.giftBtn -> {
                if (!UserUtil.isLoginToDialog())
                    return
                GiftNewDialog.showDialog(context, LiveRoomManager.getInstance().roomId)
            }
            R.id.moreBtn -> {
                moreBtn.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_main_1))
                bottomLayout.setBackgroundResource(R.drawable.shape_voice_bottom_select)
                liveVoiceMoreMenuView.showMenuItemList()
            }
            R.id.musicBtn -> {
                musicBtn.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_main_1))
                bottomLayout.setBackgroundResource(R.drawable.shape_voice_bottom_select)
                music.visibility = View.VISIBLE
            }
            R.id.iv_say -> {
                if (!UserUtil.isLoginToDialog())
                    return
                var livePerson: LivePersonList.LivePerson? = null
                // The anchor is preset as the target only in a live room, on tab 1, for a viewer
                // who isn't the anchor, and only when the open send window has no person chosen;
                // otherwise null is passed.
                if (LiveRoomManager.getInstance().isLiveRoom && tabPosition == 1 && !LiveRoomManager.getInstance().isAnchor) {
                    val sendWindow = SendMessageDialog.window
                    // 输入框已带对象时不再默认选中主播
                    if (sendWindow == null || !sendWindow.isHavePerson()) {
                        val liveRoomInfo = LiveRoomManager.getInstance().roomInfo
                        val liveUser = liveRoomInfo?.liveUserInfo
                        if (liveUser != null) {
                            livePerson = LivePersonList.LivePerson()
                            livePerson.userId = liveUser.userId
                            livePerson.nickname = liveUser.nickname
                        }
                    }
                }
                SendMessageDialog.showDialog(context, livePerson, object : SendMessageDialog.OnActionListener {
                    override fun sendMessageSuccess(data: ChatMessage) {
                        // Both dialog callbacks are forwarded unchanged to the host listener.
                        onActionListener.sendMessageSuccess(data)
                    }

                    override fun sendAtOpenMsgSuccess(data: ChatPublicAtMessage) {
                        onActionListener.sendAtOpenMsgSuccess(data)
                    }
                })
            }
            R.id.microBtn -> {// 是否开麦
                // Toggle: when the mic is open (true) the stream is muted with true, the flag is
                // stored as false and the closed-mic icon is shown; from closed it unmutes and
                // reopens.
                val isSpeakOpen: Boolean = LiveSettingManager.getInstance().isMicroOpen
                LiveEngine.getInstance().muteLocalAudioStream(isSpeakOpen)
                LiveSettingManager.getInstance().isMicroOpen = !isSpeakOpen
                setMicroImg()
            }
            R.id.jokeBtn -> {
                // The joke dialog opens only in a guild voice room; elsewhere a toast is shown.
                if (LiveRoomManager.getInstance().isLiveVoiceGuild) {
                    JokeMainDialog.showDialog(context)
                } else {
                    ToastUtil.showMsg(R.string.joke_unavailable)
                }

            }
            R.id.userMuteBtn -> {
                // The host is told the new mute value before it is stored, then the icon is
                // redrawn from the stored value.
                val isLocalMute: Boolean = LiveSettingManager.getInstance().videoAudienceLocalMute
                onActionListener.audienceMute(!isLocalMute)
                LiveSettingManager.getInstance().videoAudienceLocalMute = !isLocalMute
                setMuteImg()
            }
            R.id.userShareBtn -> {
                if (!UserUtil.isLoginToDialog())
                    return
                ShareMobDialog.showDialog(context)
            }
            R.id.audienceMicroBtn -> {
                if (!UserUtil.isLoginToDialog())
                    return
                // Nothing changes here; the mic is toggled only after the matching permission
                // response arrives in permission().
                EventBus.getDefault().post(LivePremissionReqBus(arrayOf(Manifest.permission.RECORD_AUDIO), voiceReqCode))
            }
        }
    }

    /**
     * Runs on the main thread, so the button icons can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun permission(livePermissionRes: LivePremissionResBus) {
        if (livePermissionRes.reqCode == voiceReqCode) {
            if (livePermissionRes.isSuccess) {
                // The current mic state, read before the toggle, decides which way
                // audienceMicroState switches.
                val isFrontOpenMicro: Boolean = LiveSettingManager.getInstance().isMicroOpen
                audienceMicroState(isFrontOpenMicro)
            } else {
                ToastUtil.showMsg(context.getString(R.string.lack_permission_cannot_voice_linker))
            }
        }
    }

    /**
     * 初始化菜单状态
     * @return Boolean
     */
    fun hideAll(): Boolean {
        bottomLayout.setBackgroundResource(R.color.baseTransColor)
        if (liveVoiceMoreMenuView.visibility == View.VISIBLE) {
            moreBtn.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
            liveVoiceMoreMenuView.hideThis()
            return true
        } else if (music.visibility == View.VISIBLE) {
            musicBtn.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
            music.clearPlayAnim()
            music.visibility = View.GONE
            return true
        }
        return false
    }

    /**
     * Both mic buttons show the same icon, driven only by LiveSettingManager.isMicroOpen.
     */
    fun setMicroImg(){
        val isSpeakOpen: Boolean = LiveSettingManager.getInstance().isMicroOpen
        if (isSpeakOpen) {
            microBtn.setImageResource(R.mipmap.live_icon_kaimai)
            audienceMicroBtn.setImageResource(R.mipmap.live_icon_kaimai)
        } else {
            microBtn.setImageResource(R.mipmap.live_icon_bimai)
            audienceMicroBtn.setImageResource(R.mipmap.live_icon_bimai)
        }
    }

    /**
     * The icon follows the stored local mute flag: true shows the off icon.
     */
    private fun setMuteImg(){
        val isLocalMute: Boolean = LiveSettingManager.getInstance().videoAudienceLocalMute
        if (isLocalMute) {
            userMuteBtn.setImageResource(R.mipmap.live_liveroom_ic_yl_off)
        } else {
            userMuteBtn.setImageResource(R.mipmap.live_liveroom_ic_yl_on)
        }
    }

    /**
     * With selfMvpState 1 the mic is switched locally without a server call.
     */
    private fun audienceMicroState(isFrontOpenMicro: Boolean) {
        if (LiveVoiceMarryManager.getInstance().selfMvpState == 1){
            LiveEngine.getInstance().muteLocalAudioStream(isFrontOpenMicro)
            LiveSettingManager.getInstance().isMicroOpen = !isFrontOpenMicro
            setMicroImg()
        }else
            //请求服务器
            LiveVideoLianMaiHelper.lianMaiMicro(UserUtil.getUserId(),
                    if (isFrontOpenMicro) 0 else 1, object : ApiCallBack {
                override fun onSuccess(data: Any?) {
                    //同步本地麦克风状态
                    LiveEngine.getInstance().muteLocalAudioStream(isFrontOpenMicro)
                    LiveSettingManager.getInstance().isMicroOpen = !isFrontOpenMicro
                    setMicroImg()
                }

                override fun onError(errCode: Int, errMsg: String?) {

                }

            })
    }



    /**
     * 切换到主播视图
     */
    fun showAnchorUI() {
        updateLayout()
    }

    /**
     * 切换到观众视图
     */
    fun showAudienceUI() {
        updateLayout()
    }

    fun setTabPosition(position: Int) {
        tabPosition = position
    }

    /**
     * Undoes the registrations made in initView; each listener is removed only if still set and
     * then cleared, so a second detach skips removal.
     */
    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        //移除麦状态监听器
        if (stateChangeListener != null) {
            LiveVoiceLinkerManager.getInstance().removeStateChangerListener(stateChangeListener!!)
            stateChangeListener = null
        }
        if (conversationChangerListener != null) {
            ChatConversationManager.getInstance().removeOnActionListener(conversationChangerListener!!)
            conversationChangerListener = null
        }
        super.onDetachedFromWindow()
    }

    /**
     * 事件接口
     */
    interface OnActionListener {
        fun sendMessageSuccess(data: ChatMessage)

        fun sendAtOpenMsgSuccess(data: ChatPublicAtMessage)

        fun pkRandomMatch(waitTime: Int)

        fun audienceMute(enable: Boolean)
    }
}
