/*
 * Hosts one child container and swaps a loading child fragment for a voice-room child fragment
 * once a room has loaded. initView reads the arguments from getInstance and shows the loading
 * fragment. Its loadSuccess callback records the room in LiveRoomManager, starts the video or
 * voice branch and reports to onActionListener. switchRoom and onDetachAllFragment are called from
 * outside to enter a page and leave it again. A single main-looper handler holds the delayed work,
 * and the detach and destroy paths cancel all of it.
 */
package com.live.voice_room.bussness.live.view.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.fragment.app.Fragment

import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.ToastUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSwitchManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity

import org.greenrobot.eventbus.EventBus

/**
 * 管理两个的切换
 *      声音聊友框架布局
 *      直播预加载布局
 */
class LiveControlFragment : HFragment<HMvpPresenter<*>?>() {

    companion object{
        /**
         * The bundle keys must match the ones initView reads; a null roomInfo makes switchRoom
         * take the loading path instead of starting the room directly.
         */
        fun getInstance(roomId: Long, headImg: String, roomInfo: LiveRoomInfo?): LiveControlFragment {
            val fragment = LiveControlFragment()
            val bundle = Bundle()
            bundle.putLong("roomId", roomId)
            bundle.putString("headImg", headImg)
            bundle.putSerializable("roomInfo", roomInfo)
            fragment.arguments = bundle
            return fragment
        }
    }

    var roomId: Long = 0
    var headImg: String = ""
    private var liveVoiceFragment: LiveVoiceFragment? = null
    private var liveLoadingFragment: LiveLoadingFragment? = null
    private var handler: Handler? = null
    private var roomInfo: LiveRoomInfo? = null
    /**
     * switchRoom sets this to false, and only after that does onDetachAllFragment clear roomInfo,
     * so the roomInfo passed in at creation survives the first detach.
     */
    private var isFirst = true //是否第一次进房间


    override fun getLayoutId(): Int {
        return R.layout.fragment_live_control
    }

    override fun initView(views: View) {
        // Missing arguments fall back to 0 and an empty head image.
        roomId = arguments?.getLong("roomId") ?: 0
        headImg = arguments?.getString("headImg") ?: ""
        roomInfo = arguments?.getSerializable("roomInfo") as? LiveRoomInfo
        // Posting every delayed callback to this one handler lets removeCallbacksAndMessages(null)
        // cancel all pending work at once.
        handler = Handler(Looper.getMainLooper())

        liveLoading()
    }

    override fun lazyData() {

    }

    fun getOnActionListener(): OnActionListener? = onActionListener
    fun setOnActionListener(v: OnActionListener?) { onActionListener = v }
    /**
     * The JvmName annotations rename the generated accessors so they do not clash with the
     * explicit getOnActionListener and setOnActionListener above, which have the same JVM
     * signatures.
     */
    @get:JvmName("onActionListenerValue") @set:JvmName("onActionListenerSetValue")
    var onActionListener: OnActionListener? = null

    fun switchRoom() {
        isFirst = false
        LiveSwitchManager.getInstance().destroySwitchApi()

        if (roomInfo == null) { //进入房间
            // A loading fragment that is still added is reused; otherwise liveLoading builds a new
            // one and overwrites the field.
            if (liveLoadingFragment == null || liveLoadingFragment?.isAdded == false) {
                liveLoading()
            }

            if (handler != null) {
                // The transaction is committed asynchronously, so the 300 ms delay gives the
                // loading fragment time to attach before startLiveNewActivity runs on it.
                handler!!.postDelayed({ liveLoadingFragment?.startLiveNewActivity() }, 300)
            }
        } else { //切换房间
            //视频
            if (roomInfo!!.isVideoLive) {
                liveVideoStart()
            } else {
                liveVoiceStart()
            }

            onActionListener?.loadSuccess(roomInfo)
        }
    }

    fun liveLoading() {
        val loadingFragment = LiveLoadingFragment.getInstance(roomId, headImg)
        loadingFragment.setListener(object : LiveLoadingFragment.OnActionListener {

            override fun loadSuccess(roomInfo: LiveRoomInfo) {

                //主要存储信息，退房用到
                LiveRoomManager.getInstance().roomInfo = roomInfo
                LiveRoomManager.getInstance().roomId = roomInfo.roomId

                //视频
                if (roomInfo.isVideoLive) {
                    liveVideoStart()
                } else {
                    liveVoiceStart()
                }

                onActionListener?.loadSuccess(roomInfo)
            }

            override fun switchNextRoom(code: Int, reason: String) {
                ToastUtil.showMsg(reason)

                //不可以滑动
                LogUtil.i("switchLive", "switchNextRoom: code=$code, reason=$reason")
                // Paging stays off for 800 ms while the toast shows. If onDetachAllFragment
                // cancels the post first, paging is turned back on there only when linkerState is
                // 0.
                EventBus.getDefault().post(LiveNewActivity.ViewPagerEnable(false))

                if (handler != null) {
                    handler!!.postDelayed({
                        onActionListener?.switchNextRoom(code, reason)

                        //可以滑动
                        EventBus.getDefault().post(LiveNewActivity.ViewPagerEnable(true))
                    }, 800)
                }
            }
        })
        liveLoadingFragment = loadingFragment

        val transaction = childFragmentManager.beginTransaction()
        // replace removes whatever child is in the container, including a voice fragment.
        transaction.replace(com.chunfeng.live.cavs.R.id.frameLayout, liveLoadingFragment!!)
            .commitAllowingStateLoss()
    }

    private fun liveVideoStart() {
        // The child fragment manager cannot be used once this fragment is detached, so the owner
        // is asked to restore it instead.
        if (!isAdded) {
            LogUtil.live("onRestoreFragment Destroy")
            onActionListener?.onRestoreFragment()
            return
        }
    }

    /**--------------- 声音房间 Start--------------- */
    private fun liveVoiceStart() {
        if (!isAdded) {
            LogUtil.live("onRestoreFragment Destroy")
            onActionListener?.onRestoreFragment()
            return
        }

        liveVoiceFragment = LiveVoiceFragment().apply {
            // Going small drops the voice fragment reference through destroyFragment, which also
            // cancels pending handler posts.
            setOnSmallListener {
                this@LiveControlFragment.destroyFragment()
            }
        }
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(com.chunfeng.live.cavs.R.id.frameLayout, liveVoiceFragment!!)
            .commitAllowingStateLoss()
    }


    /**
     * 出房间 fragment 集中处理
     */
    fun onDetachAllFragment() {
        if (!isFirst) {  //不是第一次进入房间
            roomInfo = null
        }

        //未连麦时 可以滑动
        if (LiveVoiceLinkerManager.getInstance().linkerState == 0) {
            EventBus.getDefault().post(LiveNewActivity.ViewPagerEnable(true))
        }

        if (handler != null) {
            handler!!.removeCallbacksAndMessages(null)
        }

        liveLoadingFragment?.onDestroyDisposable()

        liveVoiceFragment?.let {

            //退出上一次直播间
            if (roomId == LiveRoomManager.getInstance().roomInfo?.roomId) {
                it.exitCurrRoom()
            }

            onDetachFragment(it)
        }

        //还没进房间的话 展示直播间预览小视图
        if ((liveLoadingFragment != null) && (!liveLoadingFragment!!.isAdded)) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.replace(com.chunfeng.live.cavs.R.id.frameLayout, liveLoadingFragment!!)
                .commitAllowingStateLoss()
        }
    }

    /**
     * detach 指定 fragment
     *
     * @param fragment        fragment
     */
    private fun onDetachFragment(fragment: Fragment?) {
        if (fragment != null) {
            val ft = childFragmentManager.beginTransaction()
            // Hide and remove go in one transaction; the field is cleared only when the fragment
            // passed in is the current voice fragment.
            ft.hide(fragment)
            ft.remove(fragment)
            ft.commitAllowingStateLoss()
        }
        //释放引用
        if (fragment == liveVoiceFragment) {
            liveVoiceFragment = null
        }
    }

    /**
     * 清除回调并释放声音房间引用
     */
    fun destroyFragment() {
        // Only the reference is cleared here; the child fragment stays in the manager.
        if (handler != null) {
            handler!!.removeCallbacksAndMessages(null)
        }

        liveVoiceFragment = null
    }



    /**
     * Implemented by the owner; onRestoreFragment is called when a start is attempted while this
     * fragment is not added.
     */
    interface OnActionListener {
        fun loadSuccess(roomInfo: LiveRoomInfo?)
        fun onRestoreFragment()
        fun switchNextRoom(code: Int, reason: String)
    }
}
