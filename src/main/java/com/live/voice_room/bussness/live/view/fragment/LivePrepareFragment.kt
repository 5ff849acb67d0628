/*
 * Shows a loading state, asks the server for the user's own live room, and routes on the returned
 * subCode. Depending on that code it opens the voice setup view, waits on the loading screen, or
 * hands the parsed room to the host's listener to start a voice or video live. Room info and the
 * password flag are written into the LiveRoomManager and LiveSettingManager singletons before any
 * listener callback fires. While the screen is open, EventBus events for the current user update
 * the cover review result and the start mode. The listener must be set before initView runs.
 */
package com.live.voice_room.bussness.live.view.fragment

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.fastjson.JSON
import com.binioter.guideview.Guide
import com.binioter.guideview.GuideBuilder
import com.privador.library.ActivityManager
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.http.basebean.HttpResult
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.refresh.VShowAnimImageView
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.data.bean.BaseChat
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSettingManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.widget.guide.GuideOpenVoiceLiveStep1Component
import com.live.voice_room.bussness.live.view.widget.prepare.LiveVoicePrepareView
import com.live.voice_room.util.UserUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class LivePrepareFragment : HFragment<HMvpPresenter<*>>() {

    /**
     * The property's JVM accessors are renamed so they don't clash with these explicit
     * getListener/setListener methods. Both paths use the same lateinit field, which throws if it
     * is read before being set.
     */
    fun getListener(): OnActionListener = listener
    fun setListener(v: OnActionListener) { listener = v }
    @get:JvmName("listenerValue") @set:JvmName("listenerSetValue")
    lateinit var listener: OnActionListener
    /**
     * Kept so the step-one component's callback can dismiss the guide that createGuide built.
     */
    private var mGuideVoice: Guide? = null
    /**
     * Set only when the user skips in step one, and read in onDismiss to stop the cover guide from
     * following.
     */
    private var isSkipGuide:Boolean = false
    /**
     * Lazy, so addCallback in initView and remove in onDestroyView act on the same instance.
     * Created enabled, so it takes back presses for as long as it is registered.
     */
    private val mBackPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Tears down the room manager before closing the host activity, so a back press
                // during setup leaves no room state behind.
                LiveRoomManager.getInstance().onDestroy()
                ActivityManager.getInstance().finishActivity(LiveNewActivity::class.java)
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_live_prepare

    override fun initView(view: View?) {
        // Paired with unregister in onDestroyView; baseChatEvent only receives events between
        // these two calls.
        EventBus.getDefault().register(this)
        requireView().findViewById<HTextView>(R.id.voiceLiveTv).setOnClickListener { showVoiceLayout() }
        (requireView().findViewById<LiveVoicePrepareView>(R.id.liveVoicePrepareView)).setListener(object : LiveVoicePrepareView.OnActionListener {
            override fun startLive(roomInfo: LiveRoomInfo) {
                // Stamps the entry time at the moment the user confirms, before the room reaches
                // the host.
                roomInfo.firstEnterRoomTime = System.currentTimeMillis()
                listener.startVoiceLive(roomInfo)
            }

            override fun cancelLive() {
                listener.cancelLive()
            }
        }, object : OnUpdateCoverListener{
            override fun updateCover(coverPath: String, imgUrl: String) {

            }
        })
        // Added without a lifecycle owner, so it stays active until mBackPressedCallback.remove()
        // runs in onDestroyView.
        requireActivity().onBackPressedDispatcher.addCallback(mBackPressedCallback)
        // The loading layout stays visible until showVoiceLayout hides it. For an unmatched
        // subCode, or a video room under subCode 2 or 5, nothing hides it here.
        showLoadLayout()
        getRoomInfo()
    }

    private fun getRoomInfo() {
        // bindLifecycle ties the request to the fragment's lifecycle, so the callbacks below touch
        // the view only while it exists.
        LiveApi.getInstance().myLive().`as`(RxUtil.bindLifecycle())
                .subscribe(object : HttpObserver<HttpResult<String?>>() {
                    override fun onError(exception: HttpErrorException) {
                        ToastUtil.showMsg(exception.message)
                        // Any request failure shows the server message and closes the whole live
                        // activity.
                        ActivityManager.getInstance().finishActivity(LiveNewActivity::class.java)
                    }

                    override fun onSuccess(stringHttpResult: HttpResult<String?>) {
                        // Case 1 stores the room and clears the password flag without calling
                        // init. Cases 2 and 5 init the room and show voice setup only for voice
                        // rooms. Case 3 skips setup and starts the live at once.
                        when (stringHttpResult.subCode) {
                            1 -> {
                                val roomInfo = JSON.parseObject(stringHttpResult.obj, LiveRoomInfo::class.java)
                                LiveRoomManager.getInstance().roomInfo = (roomInfo)
                                LiveSettingManager.getInstance().setRoomPassword(false)
                                showVoiceLayout()
                            }
                            2, 5 -> {
                                val roomInfo = JSON.parseObject(stringHttpResult.obj, LiveRoomInfo::class.java)
                                // Any non-empty password marks the room as password protected.
                                LiveSettingManager.getInstance().setRoomPassword(roomInfo.password.isNotEmpty())
                                LiveRoomManager.getInstance().init(1, roomInfo.roomId)
                                LiveRoomManager.getInstance().roomInfo = (roomInfo)
                                if(!roomInfo.isVideoLive){
                                    showVoiceLayout()
                                }
                            }
                            3 -> {
                                val roomInfo = JSON.parseObject(stringHttpResult.obj, LiveRoomInfo::class.java)
                                // Video rooms go through startLive, which runs the same steps as
                                // the voice branch but calls startVideoLive.
                                if (roomInfo.isVideoLive){
                                    startLive(roomInfo)
                                }else {
                                    LiveSettingManager.getInstance().setRoomPassword(roomInfo.password.isNotEmpty())
                                    LiveRoomManager.getInstance().init(1, roomInfo.roomId)
                                    // Checked after init, so isAnchor reflects the room just
                                    // initialized; anchor info is synced before the room is stored
                                    // and passed on.
                                    if (LiveRoomManager.getInstance().isAnchor()) {
                                        roomInfo.asyncAnchorInfo()
                                    }
                                    LiveRoomManager.getInstance().roomInfo = (roomInfo)
                                    listener.startVoiceLive(roomInfo)

                                }
                            }
                        }
                    }
                })

    }

    /**
     * The order matters: the password flag and init come first, then the anchor sync, then the
     * room is stored. Only then is the host notified, so it finds LiveRoomManager ready.
     */
    private fun startLive(roomInfo: LiveRoomInfo) {
        LiveSettingManager.getInstance().setRoomPassword(roomInfo.password.isNotEmpty())
        LiveRoomManager.getInstance().init(1, roomInfo.roomId)
        if (LiveRoomManager.getInstance().isAnchor()) {
            roomInfo.asyncAnchorInfo()
        }
        LiveRoomManager.getInstance().roomInfo = (roomInfo)
        listener.startVideoLive(roomInfo)
    }

    override fun lazyData() {
    }

    private fun showLoadLayout() {
        // Cancel works while loading, before any room data has arrived.
        requireView().findViewById<ImageView>(R.id.cancelPrepareImg).setOnClickListener { listener.cancelLive() }
        requireView().findViewById<ConstraintLayout>(R.id.loadingLayout)
                .setPaddingRelative(0, ViewUtil.getStatusBarHeight(context), 0, 0)
        requireView().findViewById<ConstraintLayout>(R.id.loadingLayout).visibility = (View.VISIBLE)
        requireView().findViewById<VShowAnimImageView>(R.id.loadingImg).startAnim()
    }

    /**
     * Reached from the voice tab click and from subCodes 1, 2 and 5, so initData and the guide
     * check can run more than once.
     */
    private fun showVoiceLayout() {
        // 语音直播开关
        hideLoadLayout()
        requireView().findViewById<HTextView>(R.id.voiceLiveTv).setSelected(true)
        requireView().findViewById<HTextView>(R.id.videoLiveTv).setSelected(false)
        requireView().findViewById<LiveVoicePrepareView>(R.id.liveVoicePrepareView).visibility = View.VISIBLE
        requireView().findViewById<LiveVoicePrepareView>(R.id.liveVoicePrepareView).initData()
        showVoiceGuideView()
    }

    private fun showTabLayout() {
        requireView().findViewById<LinearLayout>(R.id.tabLayout).visibility = (View.VISIBLE)
    }

    private fun hideLoadLayout() {
        requireView().findViewById<ConstraintLayout>(R.id.loadingLayout).visibility = (View.GONE)
        requireView().findViewById<VShowAnimImageView>(R.id.loadingImg).stopAnim()
    }

    fun pickImages(imgPath: String?) {
        val liveVoicePrepareView = requireView().findViewById<LiveVoicePrepareView>(R.id.liveVoicePrepareView)
        // Forwards only while the voice view is shown. In that case imgPath must be non-null, or
        // the !! throws.
        if (liveVoicePrepareView.visibility == View.VISIBLE) {
            liveVoicePrepareView.pickImages(imgPath!!)
        }
    }

    private fun showVoiceGuideView() {
        // Runs once per user. The flag is cleared before the guide is built, so leaving midway
        // does not show it again.
        if (!UserUtil.isFirstStartVoiceLiveGuide()) {
            return
        }
        UserUtil.setIsFirstStartVoiceLiveGuide(false)
        // post defers the work until voiceLiveTv is laid out, so its screen location and highlight
        // bounds are valid.
        requireView()
            .findViewById<HTextView>(R.id.voiceLiveTv).post {
                val mGuideBuilder = GuideBuilder()
                mGuideBuilder
                    .setTargetView(requireView()
                        .findViewById<HTextView>(R.id.voiceLiveTv))
                    .setAlpha(150)
                    .setHighTargetCorner(ViewUtil.dip2px(8f))
                mGuideBuilder.setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
                    override fun onShown() {}
                    // When the guide closes, the cover guide on the prepare view follows unless
                    // step one reported a skip.
                    override fun onDismiss() {
                        if (!isSkipGuide) {
                            requireView().findViewById<LiveVoicePrepareView>(R.id.liveVoicePrepareView).showCoverGuideView()
                        }
                    }
                })
                val location = IntArray(2)
                // The tab's on-screen Y coordinate (location[1]) is passed to step one so the
                // component can position itself relative to it.
                requireView().findViewById<HTextView>(R.id.voiceLiveTv).getLocationOnScreen(location)
                val step1 =
                    GuideOpenVoiceLiveStep1Component(location[1]) { skipGuide: Boolean ->
                        if (skipGuide) {
                            isSkipGuide = true
                        }
                        mGuideVoice?.dismiss()
                    }
                mGuideBuilder.addComponent(step1)
                mGuideVoice = mGuideBuilder.createGuide()
                mGuideVoice?.show(activity)
            }
    }

    /**
     * MAIN mode is needed because both branches update views. A missing JSON key makes getInt,
     * getString or getLong throw JSONException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(JSONException::class)
    fun baseChatEvent(baseChat: BaseChat) {
        // Drops events addressed to other users by comparing user ids as strings.
        if (baseChat.userId != UserUtil.getUserId().toString()) {
            return
        }
        when (baseChat.type.toInt()) {
            // A cover review result. It is applied only when its attribution equals the current
            // room's roomAttribution; with no room info loaded, it is ignored.
            598 -> {
                val data = baseChat.data
                if (TextUtils.isEmpty(data)) {
                    return
                }
                val jsonObject = JSONObject(data!!)
                val status = jsonObject.getInt("status")
                val message = jsonObject.getString("message")
                val uploadCoverImg = jsonObject.getString("uploadCoverImg")
                val attribution = jsonObject.getInt("attribution")
                val roomAttribution = LiveRoomManager.getInstance().roomInfo?.roomAttribution
                if (roomAttribution == null || roomAttribution != attribution) {
                    return
                }
                val liveVoicePrepareView = requireView().findViewById<LiveVoicePrepareView>(R.id.liveVoicePrepareView)
                liveVoicePrepareView.reviewCover(
                    status,
                    uploadCoverImg,
                    message
                )
            }
            // Updates the stored room's attribution and switches the prepare view's start mode,
            // but only if the event's roomId matches the current room.
            609 -> {
                val roomData = baseChat.data
                if (TextUtils.isEmpty(roomData)) {
                    return
                }
                val jsonObj = JSONObject(roomData!!)
                val roomAttribution = jsonObj.getInt("roomAttribution")
                val roomId = jsonObj.getLong("roomId")
                jsonObj.getLong("userId")
                val roomID = LiveRoomManager.getInstance().roomInfo?.roomId
                if (roomID == null || roomID != roomId ) {
                    LogUtil.i("房间号不匹配")
                    return
                }
                LiveRoomManager.getInstance().roomInfo?.roomAttribution = roomAttribution
                // A roomAttribution of 1 selects video; any other value, such as 0 or 2, selects
                // voice.
                val isVideoLive = roomAttribution == 1
                val liveVoicePrepareView = requireView().findViewById<LiveVoicePrepareView>(R.id.liveVoicePrepareView)
                liveVoicePrepareView.updateStartModel(isVideoLive, true)
            }
        }
    }

    override fun onDestroyView() {
        // Unregistered first, so no event can reach baseChatEvent after the view is gone. The back
        // callback is removed last.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
        mBackPressedCallback.remove()
    }

    /**
     * Implemented by the host. This fragment calls startVideoLive or startVoiceLive only after
     * LiveRoomManager holds the room, and calls cancelLive from both cancel actions.
     */
    interface OnActionListener {
        fun startVideoLive(roomInfo: LiveRoomInfo)
        fun startVoiceLive(roomInfo: LiveRoomInfo)
        fun cancelLive()
    }

    interface OnUpdateCoverListener {
        fun updateCover(coverPath: String, imgUrl: String)
    }
}
