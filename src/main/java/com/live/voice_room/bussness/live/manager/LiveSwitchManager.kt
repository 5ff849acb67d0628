/*
 * Keeps one shared list of rooms that a viewer can swipe between, with the current room placed
 * between the rooms returned as before and after it. getHandoverListApi records the current room
 * and, for a viewer in a room without a password, fetches the list and rebuilds handoverList
 * through asyncHandoverList, which tells the listener the list and the current room's index.
 * switchHandoverList takes a later list and rebuilds only when it holds a room the local list
 * lacks. checkHandoverList changes no state: it only disables paging and shows a dialog when the
 * server returns no rooms. destroy resets all state and reports position -2.
 */
package com.live.voice_room.bussness.live.manager

import com.privador.library.ActivityManager
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveHandoverList
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.dialog.LiveListIsEmptyDialog
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

class LiveSwitchManager private constructor() {

    /**
     * The holder object is created on first access, so the single instance is built lazily.
     */
    object HolderInstance {
        val instance = LiveSwitchManager()
    }

    private var checkDisposable : Disposable?=null //检查列表是否为空
    private var getListDisposable : Disposable?=null //请求列表

    private var currRoomId: Long //当前页房间ID
    private var imgPath : String //当前页房间封面
    /**
     * The listener receives this same list object on every update, so it sees each later clear and
     * refill.
     */
    val handoverList: MutableList<LiveHandoverList.LiveInfo> = ArrayList()

    interface OnLiveSwitchListener {
        fun dataUpdate(handoverList: MutableList<LiveHandoverList.LiveInfo>, currRoomId: Long, updatePosition: Int) //列表更新
        fun toggleNextRoom(isNext : Boolean?,currRoomId: Long) //上下切换房间
        fun liveListEmpty() //切换列表为空
    }
    /**
     * The setter is renamed for the JVM, because its default name would clash with this explicit
     * setScrolling.
     */
    fun setScrolling(v: Boolean) { isScrolling = v }
    @set:JvmName("scrollingSetValue")
    var isScrolling = false
    var onLiveSwitchListener: OnLiveSwitchListener? = null
    /**
     * 1 means a video room, as isVideoLive checks.
     */
    var roomType = 1 //房间类型

    companion object {
        fun getInstance() = instance
        @get:JvmName("instanceValue")
        val instance: LiveSwitchManager
            get() = HolderInstance.instance
    }

    init {
        currRoomId = 0
        imgPath = ""
    }

    fun isVideoLive() : Boolean{
        return roomType == 1
    }

    /**
     * 获取接力列表api 只能是观众或游客进入时调用
     */
    fun getHandoverListApi(roomId: Long, imgPath : String) {
        // The old request is cancelled and the room id and cover are stored before the early
        // returns. This means a late response for a previous room cannot rebuild the list, and
        // switchHandoverList still has the current room even when no fetch is made.
        getListDisposable?.dispose()
        currRoomId=roomId
        this.imgPath=imgPath
        if (LiveRoomManager.getInstance().isAnchor) {
            return
        }
        if (roomId <= 0) {
            return
        }
        // Rooms with a password get no fetch, so the earlier list stays in place.
        if (LiveRoomManager.getInstance().password.isNullOrEmpty()) {
            LiveApi.getInstance().getLiveHandoverList(roomId)
                .retry(2)
                .`as`(RxUtil.bindLifecycle())
                .subscribe(object : HttpObserver<LiveHandoverList?>(){
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        getListDisposable=d
                    }

                    // Errors are dropped; with retry(2) the request is tried up to three times
                    // before this is reached.
                    override fun onError(e: HttpErrorException?) {}

                    override fun onSuccess(t: LiveHandoverList?) {
                        // The captured roomId and imgPath parameters are passed, not the fields,
                        // so the list is built for the room that asked for it.
                        t?.let { asyncHandoverList(it,roomId, imgPath) }
                    }
                })
        }
    }

    /**
     * 检查列表是否为空
     */
    fun checkHandoverList(roomId: Long){
        if (roomId <= 0) {
            return
        }
        // Only the latest check can show the dialog.
        checkDisposable?.dispose()
        LiveApi.getInstance().getLiveHandoverList(roomId)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<LiveHandoverList?>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    checkDisposable=d
                }

                override fun onError(e: HttpErrorException?) {}

                override fun onSuccess(t: LiveHandoverList?) {

                    // A null response also counts as empty, since both safe calls give null.
                    if (t?.before.isNullOrEmpty() && t?.after.isNullOrEmpty()){
                        EventBus.getDefault().post(LiveNewActivity.ViewPagerEnable(false))
                        ActivityManager.getInstance().getActivityForClass(LiveNewActivity::class.java)
                            ?.let { activity -> LiveListIsEmptyDialog.showDialog(activity) }
                    }
                }
            })
    }

    /**
     * This shares the instance lock with asyncHandoverList, so a check and a rebuild cannot
     * interleave.
     */
    @Synchronized
    fun switchHandoverList(t: LiveHandoverList?) {
        if (t == null) {
            return
        }
        // An empty list resets everything only outside a live room; inside one, the current list
        // is kept.
        if (t.after.isNullOrEmpty() && t.before.isNullOrEmpty()) {
            if (!LiveRoomManager.getInstance().isLiveRoom) {
                onLiveSwitchListener?.liveListEmpty()
                destroy()
            }
            return
        }
        val incomingList: MutableList<LiveHandoverList.LiveInfo> = ArrayList()
        t.after?.let { incomingList.addAll(it) }
        t.before?.let { incomingList.addAll(it) }

        // The labelled run lets return@breaking leave the whole loop after the first rebuild. For
        // example, with a local list [A, current, B] and an incoming after list of [B, C], C is
        // missing, so one rebuild is done. Rooms that were removed but are not replaced by new
        // ones trigger no rebuild.
        run breaking@{
            incomingList.forEach {
                //判断当前room是否在请求列表中
                val isInList = handoverList.any { oldItem -> oldItem.roomId == it.roomId }
                if (!isInList) {
                    //列表没同步成功则重新同步
                    asyncHandoverList(t,currRoomId, imgPath)
                    return@breaking
                }
            }
        }

    }



    /**
     * 把接力列表同步到本地并更新adapter
     */
    @Synchronized
    private fun asyncHandoverList(t: LiveHandoverList, currRoomId: Long, imgPath: String) {
        // The order is the before rooms reversed, then the current room, then the after rooms. For
        // example, before [X, Y] and after [Z] give [Y, X, current, Z], so the current room is at
        // index 2.
        handoverList.clear()
        t.before?.let { handoverList.addAll(0, it.reversed()) }
        val live = LiveHandoverList.LiveInfo()
        live.roomId = currRoomId
        live.img = imgPath
        this.currRoomId=currRoomId
        this.imgPath=imgPath
        //把当前页添加到列表中
        handoverList.add(live)

        t.after?.let { handoverList.addAll(it) }
        onLiveSwitchListener?.dataUpdate(
            handoverList,
            currRoomId,
            handoverList.indexOf(live)
        )
    }

    /**
     * Only the list request is cancelled; the list, the check request and the other fields stay as
     * they are.
     */
    fun destroySwitchApi(){
        getListDisposable?.dispose()
    }

    fun destroy() {
        roomType=1
        currRoomId = 0
        imgPath=""
        handoverList.clear()
        // -2 in place of a position tells the listener the list was reset to empty.
        onLiveSwitchListener?.dataUpdate(handoverList, currRoomId, -2)
        getListDisposable?.dispose()
        isScrolling=false
    }
}
