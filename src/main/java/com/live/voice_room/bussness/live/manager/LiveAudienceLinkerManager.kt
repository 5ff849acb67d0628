/*
 * Tracks one audience co-streaming ("linker") session in a live room as a singleton: who the
 * linked user is, whether the link is video or voice, the link state and the microphone state.
 * startVoiceLinker and startVideoLinker set the type, move the state to linkMicroState, then set
 * up LiveEngine and join the room's channel as broadcaster. closeLinker and openLinker toggle the
 * local audio, and downLinker ends the link. Changes made through setLinkerState and setMicroState
 * are pushed to registered listeners; onDestroy resets the session and drops every listener, so
 * listeners must register again after it.
 */
package com.live.voice_room.bussness.live.manager

import com.live.voice_room.bussness.live.LiveConstance
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.util.UserUtil
import io.agora.rtc.Constants

class LiveAudienceLinkerManager private constructor() {
    companion object {
        /**
         * Java sees this property as instanceValue; it and getInstance() both return the single
         * HolderInstance object.
         */
        @get:JvmName("instanceValue") val instance get() = getInstance()
        @JvmStatic
        fun getInstance(): LiveAudienceLinkerManager {
            return HolderInstance.instance
        }
    }

    /**
     * 0 means no current linker; downLinker and onDestroy set it back to 0, and linkerIsMy
     * compares it with the logged-in user's id.
     */
    var currLinkerUserId: Long = 0L
    var currLinkerUserNickName: String = ""
    var currLinkerUserHeader: String = ""
    /**
     * Starts at 600 and onDestroy restores 600.
     */
    var currLinkerTime = 600
    private var linkerType = LiveConstance.AudienceLinkerType.close //0、无类型 1、视频连麦 2、音频连麦
    /**
     * The JvmName keeps this getter from clashing with the explicit getLinkerState() on the JVM;
     * the private setter means callers change the state only through setLinkerState or
     * setLinkerStateNoListener.
     */
    @get:JvmName("linkerStateValue")
    var linkerState = LiveConstance.AudienceLinkerState.noneState //1、申请中  2、倒计时中 3、连麦中
        private set
    private var microState = LiveConstance.MicroState.openState //0、关闭 1、打开

    var isShowLinkerGuideView = false

    /**
     * 当前连麦者是自己
     */
    fun linkerIsMy(): Boolean {
        // A logged-out user never counts as the linker, even if the stored id matches.
        if (UserUtil.isLogin() && UserUtil.getUserId() == currLinkerUserId) return true
        return false
    }

    /**
     * 是否是连麦状态中
     */
    fun isLinker(): Boolean {
        return linkerState == LiveConstance.AudienceLinkerState.linkMicroState
    }

    /**
     * 是否是视频连麦状态
     */
    fun isVideoLinker(): Boolean {
        return linkerType == LiveConstance.AudienceLinkerType.video
    }

    fun setLinkerType(linkerType: Int) {
        this.linkerType = linkerType
    }

    fun setVideoLinker() {
        linkerType = LiveConstance.AudienceLinkerType.video
    }

    /**
     * 是否是音频连麦状态
     */
    fun isVoiceLinker(): Boolean {
        return linkerType == LiveConstance.AudienceLinkerType.voice
    }

    fun setVoiceLinker() {
        this.linkerType = LiveConstance.AudienceLinkerType.voice
    }


    /**
     * Listeners are called in registration order with the new value, even when it equals the old
     * one.
     */
    fun setLinkerState(linkerState: Int) {
        this.linkerState = linkerState
        stateChangerListener.forEach {
            it.onLinkerStateChanger(linkerState)
        }
    }

    /**
     * 设置当前状态不监听
     */
    fun setLinkerStateNoListener(linkerState: Int) {
        // Same assignment as setLinkerState, but no listener hears about it.
        this.linkerState = linkerState
    }

    fun getLinkerState(): Int {
        return linkerState
    }

    /**
     * 设置当前连麦用户信息
     */
    fun setLinkerUserInfo(currLinkerUserId: Long, currLinkerUserNickName: String, currLinkerUserHeader: String) {
        this.currLinkerUserId = currLinkerUserId
        this.currLinkerUserNickName = currLinkerUserNickName
        this.currLinkerUserHeader = currLinkerUserHeader

    }

    /**
     * 开启语音连麦
     */
    fun startVoiceLinker() {
        // The type is set before the state change, so listeners reacting to linkMicroState already
        // see isVoiceLinker() return true.
        this.linkerType = LiveConstance.AudienceLinkerType.voice
        setLinkerState(LiveConstance.AudienceLinkerState.linkMicroState)
        LiveEngine.getInstance().initEngine()
        // The video module is on, but local capture is off and the local video stream is muted, so
        // a voice link sends no camera picture.
        LiveEngine.getInstance().enableVideo()
        LiveEngine.getInstance().enableLocalVideo(false)
        LiveEngine.getInstance().muteLocalVideoStream(true)

        //1、主播 2、观众
        LiveEngine.getInstance().setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
        // A missing roomInfo or roomId becomes the string "null" as the channel name, and the Long
        // user id is narrowed to Int with toInt().
        LiveEngine.getInstance()
            .joinChannel(LiveRoomManager.getInstance().roomInfo?.roomId.toString(), UserUtil.getUserId().toInt())
    }

    /**
     * 开启视频连麦
     */
    fun startVideoLinker() {
        // Same order as startVoiceLinker, but local video is captured and not muted.
        this.linkerType = LiveConstance.AudienceLinkerType.video
        setLinkerState(LiveConstance.AudienceLinkerState.linkMicroState)
        LiveEngine.getInstance().initEngine()
        LiveEngine.getInstance().enableVideo()
        LiveEngine.getInstance().enableLocalVideo(true)
        LiveEngine.getInstance().muteLocalVideoStream(false)

        //1、主播 2、观众
        LiveEngine.getInstance().setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
        LiveEngine.getInstance()
            .joinChannel(LiveRoomManager.getInstance().roomInfo?.roomId.toString(), UserUtil.getUserId().toInt())
    }


    /**
     * 麦克风是否开启
     */
    fun isOpenLinker(): Boolean {
        return microState == LiveConstance.MicroState.openState
    }

    /**
     * Listeners are notified exactly as in setLinkerState, without checking whether the value
     * changed.
     */
    fun setMicroState(microState: Int) {
        this.microState = microState
        stateChangerListener.forEach {
            it.onMicroStateChanger(microState)
        }
    }

    /**
     * 关麦
     */
    fun closeLinker() {
        // The state and the listeners are updated before the engine mutes the local audio.
        setMicroState(LiveConstance.MicroState.closeState)
        LiveEngine.getInstance().muteLocalAudioStream(true)
    }

    /**
     * 开麦
     */
    fun openLinker() {
        setMicroState(LiveConstance.MicroState.openState)
        LiveEngine.getInstance().muteLocalAudioStream(false)
    }

    /**
     * 下麦
     */
    fun downLinker() {
        // Listeners run before currLinkerUserId is cleared, so during their callback they can
        // still read the user who is leaving.
        setLinkerState(LiveConstance.AudienceLinkerState.noneState)
        currLinkerUserId = 0L
        // The anchor keeps its role and channel. linkerType is not reset, so isVideoLinker() still
        // shows the kind of the link that just ended.
        if (!LiveRoomManager.getInstance().isAnchor()) {
            LiveEngine.getInstance().setClientRole(Constants.CLIENT_ROLE_AUDIENCE)
            LiveEngine.getInstance().leaveChannel()
            if (isVideoLinker()) {
                LiveEngine.getInstance().enableLocalVideo(false)
            }

        }

    }

    interface OnAudienceLinkerStateChangerListener {
        fun onLinkerStateChanger(state: Int)
        fun onMicroStateChanger(state: Int)
    }

    /**
     * Kept free of duplicates by the contains checks, so each listener is called once per change.
     */
    private val stateChangerListener = mutableListOf<OnAudienceLinkerStateChangerListener>()

    fun addStateChangerListener(listener: OnAudienceLinkerStateChangerListener) {
        // Adding a listener that is already present does nothing.
        if (!stateChangerListener.contains(listener)) {
            stateChangerListener.add(listener)
        }
    }

    fun removeStateChangerListener(listener: OnAudienceLinkerStateChangerListener) {
        if (stateChangerListener.contains(listener)) {
            stateChangerListener.remove(listener)
        }
    }

    /**
     * State is assigned directly, so no listener is notified before the list is cleared.
     * currLinkerUserNickName and currLinkerUserHeader keep their values.
     */
    fun onDestroy(){
        currLinkerUserId = 0L
        currLinkerTime = 600
        linkerType = LiveConstance.AudienceLinkerType.close
        linkerState = LiveConstance.AudienceLinkerState.noneState
        microState = LiveConstance.MicroState.openState
        stateChangerListener.clear()
        isShowLinkerGuideView = false
    }

    object HolderInstance {
        var instance = LiveAudienceLinkerManager()
    }
}
