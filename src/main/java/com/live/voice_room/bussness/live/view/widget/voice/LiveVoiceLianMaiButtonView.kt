/*
 * Renders the bottom-bar mic-link button for a voice room and drives the request flow behind it.
 * showUI picks icon, text, background and click handler from whether the user is anchor or manager
 * and, for everyone else, from the linker state held by LiveVoiceLinkerManager; showLianMaiPerson
 * adds the queue count on top. An idle tap posts a permission request on EventBus, the matching
 * result arrives in premission, and applyShangMai sets the state to 1 on success. A state listener
 * redraws non-anchor users, and both that listener and the EventBus subscription are dropped on
 * detach and restored on attach.
 */
package com.live.voice_room.bussness.live.view.widget.voice

import android.Manifest
import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.glide.ImageUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.util.LiveVoiceLianMaiHelper
import com.live.voice_room.bussness.live.util.listener.ApiCallBack
import com.live.voice_room.event.LivePremissionReqBus
import com.live.voice_room.event.LivePremissionResBus
import com.live.voice_room.util.UserUtil

import kotlinx.android.synthetic.main.widget_live_voice_botton_lianmai.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 房间底部栏 连麦按钮
 */
class LiveVoiceLianMaiButtonView : ConstraintLayout {

    /**
     * Registered with the LiveVoiceLinkerManager singleton; it is null only while the view is
     * detached, when the same instance is parked in detachedStateChangeListener.
     */
    var stateChangeListener: LiveVoiceLinkerManager.OnLinkerStateChangerListener? = null

    /**
     * Keeps the removed listener between detach and the next attach, so the same instance is
     * registered again instead of a new one being built.
     */
    private var detachedStateChangeListener: LiveVoiceLinkerManager.OnLinkerStateChangerListener? = null

    fun getOnActionListener(): OnActionListener = onActionListener
    fun setOnActionListener(v: OnActionListener) { onActionListener = v }
    /**
     * Must be assigned before any tap that opens the list; such a tap before assignment throws
     * UninitializedPropertyAccessException.
     */
    @get:JvmName("onActionListenerValue") @set:JvmName("onActionListenerSetValue")
    lateinit var onActionListener:OnActionListener

    /**
     * Tags the permission request and is compared with reqCode in premission, so only results
     * carrying 200 start an apply from this view.
     */
    private val voiceReqCode = 200

    private val voicePermissionList = arrayOf(Manifest.permission.RECORD_AUDIO)

    interface OnActionListener {
        fun onClickLianMaiList()
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    private fun initView() {
        // The constructor registers here and onAttachedToWindow registers again, so the guard
        // keeps the view from being registered twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
        inflate(context, R.layout.widget_live_voice_botton_lianmai, this)

        stateChangeListener = object : LiveVoiceLinkerManager.OnLinkerStateChangerListener {
            override fun onLinkerStateChanger(state: Int) {
                // Anchors and managers always see the list button, so only other users need a
                // redraw when the linker state changes.
                if (!LiveRoomManager.getInstance().isAnchorOrManager()) {
                    showUI()
                }
            }

            override fun onMicroStateChanger(state: Int) {

            }

        }
        // This listener is held by the manager singleton until onDetachedFromWindow removes it,
        // and is added again by onAttachedToWindow.
        LiveVoiceLinkerManager.getInstance().addStateChangerListener(stateChangeListener!!)
    }

    /**
     * Each call replaces the click listener, so the handler matches the branch last drawn. For
     * non-anchor users only states 0, 1 and 3 have branches; any other value leaves icon, text and
     * handler as they were and only makes the view visible.
     */
    fun showUI() {
        visibility = View.VISIBLE
        if (LiveRoomManager.getInstance().isAnchorOrManager()) {
            //房主和管理员都是连麦列表
            if (LiveRoomManager.getInstance().isVoiceMarryRoom()){
                img.setImageResource(R.mipmap.ic_live_marry_join)
            }else{
                img.setImageResource(R.mipmap.ylf_db_dianhua_icon_s)
            }

            tv.text = context.getString(R.string.lianmai_list)
            setBackgroundResource(R.drawable.shape_live_voice_btn_linker)
            // The double-click guard runs first, so a fast second tap neither opens the list nor
            // prompts login.
            setOnClickListener {
                if (!NotClickDoubleUtil.isFastDoubleClick() && UserUtil.isLoginToDialog()) {
                    onActionListener.onClickLianMaiList()
                }

            }
        } else {
            // Idle state: the button offers to join, and marry rooms use a different icon and
            // text.
            if (LiveVoiceLinkerManager.getInstance().getLinkerState() == 0) {
                setBackgroundResource(R.drawable.shape_live_voice_btn_linker)
                if (LiveRoomManager.getInstance().isVoiceMarryRoom()){
                    img.setImageResource(R.mipmap.ic_live_marry_join)
                    tv.text = context.getString(R.string.join_in)
                }else{
                    img.setImageResource(R.mipmap.ylf_db_dianhua_icon_s)
                    tv.text = context.getString(R.string.apply_linker)
                }
                //空闲
                setOnClickListener {
                    // Login is checked before the double-click guard here, so a tap from a user
                    // who is not logged in prompts login even when it is a fast repeat.
                    if (!UserUtil.isLoginToDialog()){
                        return@setOnClickListener
                    }
                    if (!NotClickDoubleUtil.isFastDoubleClick()) {
                        // The view does not request RECORD_AUDIO itself; it posts the request and
                        // applies only when a result with the same code reaches premission.
                        EventBus.getDefault().post(LivePremissionReqBus(voicePermissionList, voiceReqCode))
                    }

                }
            } else if (LiveVoiceLinkerManager.getInstance().getLinkerState() == 1) {
                // State 1 is what applyShangMai sets after a success or a 430 reply; the user's
                // avatar replaces the icon, and a tap opens the list without any login check.
                setBackgroundResource(R.drawable.shape_live_voice_btn_linker)
                //排队中
                ImageUtil.loadCircleImg(context, img, UserUtil.getHeadImg())
                tv.text = context.getString(R.string.queuing)
                setOnClickListener {
                    if (NotClickDoubleUtil.isFastDoubleClick()) {
                        return@setOnClickListener
                    }
                    onActionListener.onClickLianMaiList()
                }
            } else if (LiveVoiceLinkerManager.getInstance().getLinkerState() == 3) {
                // State 3 switches to the down background, and a tap calls downLianMai.
                setBackgroundResource(R.drawable.shape_live_voice_btn_linker_down)
                //下麦
                ImageUtil.loadImg(context, img, R.mipmap.ylf_db_xiamai_icon)
                tv.text = context.getString(R.string.linker_stop)
                setOnClickListener {
                    if (!NotClickDoubleUtil.isFastDoubleClick() && UserUtil.isLoginToDialog()) {
                        downLianMai()
                    }
                }
            }
        }

    }

    /**
     * 显示连麦排队人数
     */
    fun showLianMaiPerson(listCount: Int) {
        // Anchors and managers get the list button redrawn; a count of zero or below shows the
        // plain list label instead of the count.
        if (LiveRoomManager.getInstance().isAnchorOrManager()) {
            if (listCount <= 0) {
                //房主和管理员都是连麦列表
                if (LiveRoomManager.getInstance().isVoiceMarryRoom()){
                    img.setImageResource(R.mipmap.ic_live_marry_join)
                }else{
                    img.setImageResource(R.mipmap.ylf_db_dianhua_icon_s)
                }
                tv.text = context.getString(R.string.lianmai_list)
                setBackgroundResource(R.drawable.shape_live_voice_btn_linker)
                setOnClickListener {
                    if (!NotClickDoubleUtil.isFastDoubleClick() && UserUtil.isLoginToDialog()) {
                        onActionListener.onClickLianMaiList()
                    }

                }
            } else {
                if (LiveRoomManager.getInstance().isVoiceMarryRoom()){
                    img.setImageResource(R.mipmap.ic_live_marry_join)
                }else{
                    img.setImageResource(R.mipmap.ylf_db_dianhua_icon_s)
                }
                setBackgroundResource(R.drawable.shape_live_voice_btn_linker)
                // For example, listCount 3 fills linker_queue_format with 3.
                tv.text = context.getString(R.string.linker_queue_format,listCount)
                setOnClickListener {
                    if (!NotClickDoubleUtil.isFastDoubleClick() && UserUtil.isLoginToDialog()) {
                        onActionListener.onClickLianMaiList()
                    }

                }
            }
        } else {
            // Only the queuing state shows the count; the click listener is not replaced, so it
            // stays the one set by the last showUI call.
            if (LiveVoiceLinkerManager.getInstance().getLinkerState() == 1) {
                //排队中
                setBackgroundResource(R.drawable.shape_live_voice_btn_linker)
                ImageUtil.loadCircleImg(context, img, UserUtil.getHeadImg())
                tv.text = context.getString(R.string.linker_queue_format,listCount)
            } else {
                // Every other state falls back to showUI, which ignores listCount.
                showUI()
            }
        }

    }

    /**
     * 申请上麦
     */
    private fun applyShangMai() {
        // Returns without calling the server when the user is not logged in or the room is a video
        // live; in both cases the state stays unchanged.
        if (!UserUtil.isLoginToDialog()) {
            return
        }
        if (LiveRoomManager.getInstance().isVideoLive()) {
            //视频直播不能使用语音连麦
            return
        }
        // The user id is sent as a string with two zero arguments; on success the state moves to
        // 1, the queuing state.
        LiveVoiceLianMaiHelper.applyShangMai(UserUtil.getUserId().toString(), 0, 0, object : ApiCallBack {
            override fun onSuccess(data: Any?) {
                LiveVoiceLinkerManager.getInstance().setLinkerState(1)
            }

            override fun onError(errCode: Int, errMsg: String?) {
                // Error code 430 is handled like success and also sets state 1; every other error
                // leaves the state as it was and shows nothing.
                if (errCode == 430){
                    //错误码 430 同样置为排队中
                    LiveVoiceLinkerManager.getInstance().setLinkerState(1)
                }
            }
        })
    }

    /**
     * Sends the leave request only; both callbacks are empty, so the button keeps its look until
     * the linker state changes.
     */
    private fun downLianMai() {
        LiveVoiceLianMaiHelper.voiceLianMaiDown(UserUtil.getUserId().toString(), object : ApiCallBack {
            override fun onSuccess(data: Any?) {
            }

            override fun onError(errCode: Int, errMsg: String?) {
            }
        })
    }

    /**
     * 权限申请结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun premission(livePremissionRes: LivePremissionResBus) {
        // Results with other request codes belong to other requesters and are ignored; a denied
        // permission only shows a toast.
        if (livePremissionRes.reqCode == voiceReqCode) {
            if (livePremissionRes.isSuccess) {
                applyShangMai()
            } else {
                ToastUtil.showMsg(context.getString(R.string.lack_permission_cannot_voice_linker))
            }
        }
    }


    override fun onDetachedFromWindow() {
        if (stateChangeListener != null) {
            // Removing the listener stops the manager singleton from holding a reference to this
            // detached view.
            LiveVoiceLinkerManager.getInstance().removeStateChangerListener(stateChangeListener!!)
            detachedStateChangeListener = stateChangeListener
            stateChangeListener = null
        }
        // While unregistered, permission results posted by EventBus are not delivered to this
        // view.
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // After the unregister in onDetachedFromWindow, the view must subscribe again to receive
        // permission results.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Re-adds only the listener parked at detach; on the first attach stateChangeListener is
        // still set from initView, so nothing is added twice.
        if (stateChangeListener == null && detachedStateChangeListener != null) {
            stateChangeListener = detachedStateChangeListener
            detachedStateChangeListener = null
            LiveVoiceLinkerManager.getInstance().addStateChangerListener(stateChangeListener!!)
        }
    }


}
