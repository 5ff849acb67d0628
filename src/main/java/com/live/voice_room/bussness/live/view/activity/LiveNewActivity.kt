/*
 * Runs a live room screen that first shows a preparation fragment and then a vertical ViewPager2
 * with one LiveControlFragment per room id in LiveSwitchManager's shared handoverList. Each start
 * path appends the current room to that list and builds the pager. LiveSwitchManager calls back
 * through the listener set in onCreate to jump to a position, refresh the pages, or move to the
 * next or previous room. When a page is selected, every room fragment is put into loading and the
 * selected one switches in. Fragments are found by "f" plus room id, which matches the tag
 * FragmentStateAdapter derives from getItemId. Saved state keeps a viewer's room id and password
 * so the room can be re-entered after the activity is recreated.
 */
package com.live.voice_room.bussness.live.view.activity

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.fastjson.JSON
import com.privador.library.ActivityManager
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.common.H5Activity
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.http.basebean.HttpResult
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.util.chat.MessageInfoUtil
import com.live.voice_room.bussness.chat.view.dialog.ChatDialog
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveHandoverList
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSettingManager
import com.live.voice_room.bussness.live.manager.LiveStatisticsManager
import com.live.voice_room.bussness.live.manager.LiveSwitchManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.presenter.LivePresenter
import com.live.voice_room.bussness.live.presenter.control.ILiveControl
import com.live.voice_room.bussness.live.view.dialog.LiveListIsEmptyDialog
import com.live.voice_room.bussness.live.view.dialog.SendMessageDialog
import com.live.voice_room.bussness.live.view.fragment.LiveBlackEmptyFragment
import com.live.voice_room.bussness.live.view.fragment.LiveControlFragment
import com.live.voice_room.bussness.live.view.fragment.LivePrepareFragment
import com.live.voice_room.bussness.live.view.widget.prepare.LiveVoicePrepareView
import com.live.voice_room.bussness.share.dialog.ShareMobDialog
import com.live.voice_room.util.UserUtil
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.umeng.socialize.UMShareAPI
import kotlinx.android.synthetic.main.activity_live.*
import java.io.File
import java.util.ArrayList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 直播间
 */
class LiveNewActivity : HActivity<ILiveControl.ILivePresenter>(), ILiveControl.ILiveView {
    /**
     * Non-null only while the preparation page exists. destroyLastLiveTask removes it and clears
     * this field, and the save and restore paths check isAdded on it to skip room handling.
     */
    private var livePrepareFragment: LivePrepareFragment? = null
    /**
     * Replaced with a fresh adapter whenever cached fragments must be dropped: in onResume after a
     * missing fragment, in onRestoreFragment, and when initViewPager is called again.
     */
    private var viewPager2Adapter: LivePagerAdapter? = null
    /**
     * While false, onPageSelected only logs. liveViewPagerUpdate and viewPagerEnable clear it
     * around their own setCurrentItem calls, so moves made by the code do not trigger a room
     * switch.
     */
    private var isNotifyData = true
    /**
     * Position of the last selected page, or -1 before any selection. onPageSelected compares it
     * with the new position to set isNext, and onBackPressed uses it to find the visible fragment.
     */
    private var lastSelectPage = -1
    /**
     * Set when onPageSelected finds no fragment for the selected room. onResume then rebuilds the
     * adapter once and resets the flag.
     */
    private var isFragmentTagNull = false
    /**
     * Direction of the last move, true for forward. toggleNextPagerRoom tries this direction
     * first.
     */
    private var isNext = true
    /**
     * The RecyclerView touch slop as first read, 0 until setTouchSlopField succeeds once. Keeping
     * it lets every later call scale from the original value.
     */
    private var initTouchSlop = 0
    /**
     * Kept so onDestroy clears the manager's listener only if it is still this one, and leaves
     * alone a listener set by a newer instance.
     */
    private var liveSwitchListener: LiveSwitchManager.OnLiveSwitchListener? = null
    override fun createPresenter(): ILiveControl.ILivePresenter {
        return LivePresenter();
    }

    override fun isFontIconDark(): Boolean {
        return false
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_live
    }

    override fun initView() {

    }

    override fun getContext(): LiveNewActivity {
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setEnableBack(false)
        // The engine is initialised and the keep-screen-on flag is added before super.onCreate
        // runs.
        LiveEngine.getInstance().initEngine();
        //保存屏幕常亮标志位
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy. This registration is what delivers ViewPagerEnable
        // events to viewPagerEnable.
        EventBus.getDefault().register(this);
        // Asks ChatDialog subscribers to dismiss. The same event is posted again on each
        // onNewIntent.
        EventBus.getDefault().post(ChatDialog.ChatDialogDismiss(""))
        LiveSettingManager.getInstance().screenSelPos = 1//屏幕默认状态

        liveSwitchListener = object : LiveSwitchManager.OnLiveSwitchListener {
            // A valid index jumps the pager there without animation. liveViewPagerUpdate ignores
            // negative positions, so -2 (all room data cleared) instead forces a full refresh
            // here.
            override fun dataUpdate(handoverList: MutableList<LiveHandoverList.LiveInfo>, currRoomId: Long, updatePosition: Int) {
                liveViewPagerUpdate(updatePosition)

                //房间数据数据全部清空
                if (updatePosition == -2) {
                    viewPager2Adapter?.notifyDataSetChanged()
                }
            }

            override fun liveListEmpty() {
                // The dialog is shown only if ActivityManager returns a registered
                // LiveNewActivity.
                val activity: Activity? = ActivityManager.getInstance().getActivityForClass(LiveNewActivity::class.java)
                if (activity != null) LiveListIsEmptyDialog.showDialog(activity)
            }

            override fun toggleNextRoom(isNext: Boolean?, currRoomId: Long) {
                // A null direction keeps the previous isNext, so the move repeats the last swipe
                // direction.
                if (isNext != null) this@LiveNewActivity.isNext = isNext
                toggleNextPagerRoom(currRoomId)
            }
        }
        // The manager holds a single listener and a later instance overwrites it, which is why
        // onDestroy compares before clearing.
        LiveSwitchManager.getInstance().onLiveSwitchListener = liveSwitchListener


        // Voice marry rooms are handled the same as anchors here.
        if (LiveRoomManager.getInstance().isAnchor || LiveRoomManager.getInstance().isVoiceMarryRoom) { //主播不开启神秘人功能
            UserUtil.setOpenMysteryManStatus(false)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // An intent flagged isFrontService only brings the activity forward. It skips restarting
        // the presenter and the engine.
        if (intent?.getBooleanExtra("isFrontService", false) == true) {
            return
        }

        // Any other new intent restarts the presenter with that intent, reinitialises the engine
        // and dismisses chat dialogs, as onCreate does.
        if (getPresenter() != null) {
            getPresenter()?.start(intent, null)
        }
        LiveEngine.getInstance().initEngine();
        EventBus.getDefault().post(ChatDialog.ChatDialogDismiss(""))
    }

    companion object {
        /**
         * Compared with requestCode in onActivityResult. A result for this request posts
         * ShareEven(true).
         */
        const val RESULT_CODE_SHARE_TWITTER = 7642

        /**
         * 启动直播
         */
        fun start(context: Context, liveStartConfigBuilder: LiveStartConfigBuilder) {
            // Optionally finishes an open H5Activity before the room opens.
            if (liveStartConfigBuilder.isCloseH5Page) {
                ActivityManager.getInstance().finishActivity(H5Activity::class.java)
            }

            val bundle = Bundle()
            bundle.putSerializable("liveStartConfigBuilder", liveStartConfigBuilder)
            // An Application context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is required
            // to start the activity from it. Any other context starts it without the flag. The
            // builder travels as a Serializable extra under "liveStartConfigBuilder".
            if (context is Application) {
                context.startActivity(Intent(context, LiveNewActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtras(bundle))
            } else {
                context.startActivity(Intent(context, LiveNewActivity::class.java)
                        .putExtras(bundle))
            }
        }
    }

    override fun showPrepareFragment() {
        createPrepareFragment()
    }

    /**
     * 显示直播前的准备页面
     */
    private fun createPrepareFragment() {
        // The null guard keeps repeated calls from stacking preparation fragments. The fragment
        // replaces android.R.id.content, covering the activity layout, and commitAllowingStateLoss
        // lets this run even after state has been saved.
        if (livePrepareFragment == null) {
            livePrepareFragment = LivePrepareFragment()
            supportFragmentManager.beginTransaction().replace(android.R.id.content, livePrepareFragment!!).commitAllowingStateLoss()
            livePrepareFragment?.setListener(object : LivePrepareFragment.OnActionListener {
                // Both start callbacks stamp the entry time and initialise LiveRoomManager with
                // the same arguments before the pager is built. Voice goes through
                // liveVoiceAnimStart and video through liveVideoStart.
                override fun startVoiceLive(roomInfo: LiveRoomInfo) {
                    //直播开始时间
                    roomInfo.firstEnterRoomTime = System.currentTimeMillis();
                    LiveRoomManager.getInstance().init(1, roomInfo.roomId)
                    LiveRoomManager.getInstance().setRoomInfo(roomInfo)
                    liveVoiceAnimStart()
                }

                override fun startVideoLive(roomInfo: LiveRoomInfo) {
                    //直播开始时间
                    roomInfo.firstEnterRoomTime = System.currentTimeMillis();
                    LiveRoomManager.getInstance().init(1, roomInfo.roomId)
                    LiveRoomManager.getInstance().setRoomInfo(roomInfo)
                    liveVideoStart(roomInfo)
                }

                // Cancelling tears down the room manager before the activity finishes.
                override fun cancelLive() {
                    LiveRoomManager.getInstance().onDestroy()
                    finish()
                }


            })
        }
    }

    override fun showBlackEmptyLive(roomInfo: LiveRoomInfo?) {
        // Shows only the cover image, using an empty string when the room info or its cover is
        // null.
        supportFragmentManager.beginTransaction().replace(android.R.id.content, LiveBlackEmptyFragment.getInstance(roomInfo?.coverImg
                ?: "")).commitAllowingStateLoss()
    }

    /**
     * 初始化ViewPager
     */
    private fun initViewPager() {
        // A repeat call only swaps in a fresh adapter and returns, so the page callback is
        // registered just once.
        if (viewPager2Adapter != null) {
            viewPager2Adapter = LivePagerAdapter(this)
            viewPager2.adapter = viewPager2Adapter;
            return
        }

        viewPager2.visibility = View.VISIBLE
        viewPager2.orientation = ViewPager2.ORIENTATION_VERTICAL

        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Reapplied on every selection; see setTouchSlopField.
                setTouchSlopField()
                val list = LiveSwitchManager.getInstance().handoverList
                // An equal position counts as forward.
                isNext = position >= lastSelectPage
                lastSelectPage = position

                // Skipped while the code moves the pager itself, and when the position is past the
                // end of the list.
                if (isNotifyData && position < list.size) {
                    LogUtil.i("switchLive", "onPageSelected position = $position, RoomId = ${list[position].roomId}")

                    // Every room fragment still attached is detached and set to loading, including
                    // the selected one, before the selected fragment is told to switch.
                    for (i in 0..list.size - 1) {
                        //获取之前 fragment 并清除
                        val previousControlFragment = supportFragmentManager.findFragmentByTag("f" + list[i].roomId) as? LiveControlFragment
                        previousControlFragment?.onDetachAllFragment()
                        previousControlFragment?.liveLoading()
                    }

                    //切换到当前 fragment 的房间
                    val controlFragment = supportFragmentManager.findFragmentByTag("f" + list[position].roomId) as? LiveControlFragment
                    controlFragment?.switchRoom()

                    // A missing fragment means the adapter has not created it yet. The flag makes
                    // onResume rebuild the adapter.
                    if (controlFragment == null) {
                        isFragmentTagNull = true
                        LogUtil.i("switchLive", "controlFragment = null")
                    }
                } else {
                    LogUtil.i("switchLive", "onPageSelected position = $position, isNotifyData = $isNotifyData, size = ${list.size}")
                }
            }


            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // Scrolling is true while dragging or settling and false only when idle.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    LiveSwitchManager.getInstance().setScrolling(false)
                } else {
                    LiveSwitchManager.getInstance().setScrolling(true)
                }
            }
        })

        viewPager2Adapter = LivePagerAdapter(this)
        viewPager2.adapter = viewPager2Adapter;
        //当前是连麦状态
        if (LiveRoomManager.getInstance().isVoiceLive && LiveVoiceLinkerManager.getInstance().linkerState != 0) {
            viewPagerEnable(ViewPagerEnable(false))
        }
    }


    override fun onResume() {
        super.onResume()

        //切换时未找到 fragment，重建适配器
        if (isFragmentTagNull) {
            viewPager2Adapter = LivePagerAdapter(this)
            viewPager2.adapter = viewPager2Adapter;
            isFragmentTagNull = false
        }
    }

    fun toggleNextPagerRoom(currRoomId: Long) {
        // With one page or fewer in a live room, the current room is destroyed first. The pager
        // then fake-drags one screen height in the isNext direction if a page exists there.
        // Otherwise it moves the other way if it can and asks LiveSwitchManager to check the list
        // for currRoomId. Example: with 3 pages at currentItem 2 and isNext true, 3 is not less
        // than 3, so it drags back to page 1 and calls checkHandoverList.
        if ((viewPager2Adapter?.itemCount ?: 0) <= 1 && LiveRoomManager.getInstance().isLiveRoom) {
            LiveStartHelperNew.userDestroyRoom(true)
        }
        val currPosition = viewPager2.currentItem
        if (isNext) {
            if (currPosition + 1 < (viewPager2Adapter?.itemCount ?: 0)) {
                userScrollViewPager2(-ViewUtil.getScreenHeight().toFloat())
            } else {
                if (currPosition - 1 >= 0) userScrollViewPager2(ViewUtil.getScreenHeight().toFloat())
                LiveSwitchManager.getInstance().checkHandoverList(currRoomId)
            }
        } else {
            if (currPosition - 1 >= 0) {
                userScrollViewPager2(ViewUtil.getScreenHeight().toFloat())
            } else {
                if (currPosition + 1 < (viewPager2Adapter?.itemCount ?: 0)) {
                    userScrollViewPager2(-ViewUtil.getScreenHeight().toFloat())
                }
                LiveSwitchManager.getInstance().checkHandoverList(currRoomId)
            }
        }
    }

    /**
     * 通过模拟拖动切换到相邻页
     */
    private fun userScrollViewPager2(height: Float) {
        // A negative height drags toward the next page and a positive one toward the previous.
        // endFakeDrag runs only when fakeDragBy reports that a fake drag is in progress.
        viewPager2.beginFakeDrag()
        if (viewPager2.fakeDragBy(height)) viewPager2.endFakeDrag()
    }

    /**
     * 切换刷新数据
     */
    private fun liveViewPagerUpdate(updatePosition: Int) {
        // Only positions 0 to itemCount-1 jump and refresh. With 4 pages, 3 works, while 4 or -2
        // do nothing. isNotifyData stays false during the jump so onPageSelected does not switch
        // rooms.
        isNotifyData = false
        if (updatePosition >= 0 && updatePosition <= (viewPager2Adapter?.itemCount
                        ?: 0) - 1) {
            viewPager2.setCurrentItem(updatePosition, false)
            viewPager2Adapter?.notifyDataSetChanged()
        }
        isNotifyData = true
    }

    /**
     * viewpager 滑动 开关
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun viewPagerEnable(viewPagerEnable: ViewPagerEnable) {
        LogUtil.i("viewPagerEnable: viewPagerEnable=${viewPagerEnable.enable}")
        // Disabling also re-selects the current item without animation while isNotifyData is off,
        // so no room switch follows.
        viewPager2.isUserInputEnabled = viewPagerEnable.enable
        isNotifyData = false
        if (!viewPagerEnable.enable) {
            viewPager2.setCurrentItem(viewPager2.currentItem, false)
        }
        isNotifyData = true
    }

    /**
     * 开始视频直播
     */
    override fun liveVideoStart(roomInfo: LiveRoomInfo) {
        // Removes the preparation fragment before the pager appears.
        destroyLastLiveTask()

        //第一次直播进入房间
        val handoverList = LiveSwitchManager.getInstance().handoverList
        // The current room is appended before initViewPager, so the adapter starts with a page
        // whose id is infoRoomId, and createFragment hands it the full room info. Video pages use the
        // cover image.
        val curr = LiveHandoverList.LiveInfo()
        curr.roomId = LiveRoomManager.getInstance().infoRoomId
        curr.img = LiveRoomManager.getInstance().roomInfo?.coverImg ?: ""
        handoverList.add(curr)
        initViewPager()
    }

    /**
     * 开始语音直播
     */
    private fun liveVoiceAnimStart() {
        destroyLastLiveTask()

        //第一次直播进入房间
        LiveRoomManager.getInstance().setFirstVoiceLive(true)
        val handoverList = LiveSwitchManager.getInstance().handoverList
        val curr = LiveHandoverList.LiveInfo()
        curr.roomId = LiveRoomManager.getInstance().infoRoomId
        // Voice pages use the current anchor's head image, or an empty string when it is absent.
        curr.img = LiveRoomManager.getInstance().getCurrAnchorInfo()?.headimgUrl ?: ""
        handoverList.add(curr)
        initViewPager()
    }

    /**
     * 开始语音直播
     */
    override fun liveVoiceStart(roomInfo: LiveRoomInfo) {
        destroyLastLiveTask()

        val handoverList = LiveSwitchManager.getInstance().handoverList
        val curr = LiveHandoverList.LiveInfo()
        curr.roomId = LiveRoomManager.getInstance().infoRoomId
        curr.img = LiveRoomManager.getInstance().getCurrAnchorInfo()?.headimgUrl ?: ""
        handoverList.add(curr)
        initViewPager()
    }

    private fun destroyLastLiveTask() {
        // Does nothing when no preparation fragment exists, so every start path can call it
        // unconditionally.
        if (livePrepareFragment != null) {
            onDetachFragment(livePrepareFragment)
            livePrepareFragment = null
        }
    }

    private fun onDetachFragment(fragment: Fragment?) {
        if (fragment != null) {
            val ft = supportFragmentManager.beginTransaction()
            // Hide and remove happen in one transaction, which also allows state loss like the
            // other commits here.
            ft.hide(fragment)
            ft.remove(fragment)
            ft.commitAllowingStateLoss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Image picker results are routed by request code. The preparation view's code passes the
        // first image's path to the preparation fragment. Request 888 builds an image message from
        // the first image and posts it on EventBus. An empty selection does nothing.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == LiveVoicePrepareView.Constant.PickImgRequestCode) {
                val images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                if (images.size > 0) {
                    livePrepareFragment?.pickImages(images[0].path)
                }
            } else if (data != null && requestCode == 888) {
                val images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                if (images.size > 0) {
                    val localMedia = images[0]
                    val imageMessage = MessageInfoUtil.buildImageMessage(Uri.fromFile(File(localMedia.path)), true)
                    EventBus.getDefault().post(imageMessage)
                }
            }
        } else if (requestCode == RESULT_CODE_SHARE_TWITTER) {//推特分享
            // The share result is checked only when the result code is not the picker's.
            EventBus.getDefault().post(ShareMobDialog.ShareEven(true))
        }
        // Every result is also forwarded to UMShareAPI, whichever branch ran.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        LogUtil.i("onSaveInstanceState", "instanceRoomId = ${LiveRoomManager.getInstance().roomId}")

        // Only a viewer in a live room saves a room id and password. Anchors, and a screen that is
        // not a live room, save 0 and an empty password. While the preparation fragment is added,
        // nothing is written, so a restore reads 0.
        if (LiveRoomManager.getInstance().isLiveRoom && !LiveRoomManager.getInstance().isAnchor) {
            if (livePrepareFragment?.isAdded == true) return
            outState.putLong("instanceRoomId", LiveRoomManager.getInstance().infoRoomId)
            outState.putString("instancePassword", LiveRoomManager.getInstance().password)
        } else {
            outState.putLong("instanceRoomId", 0)
            outState.putString("instancePassword", "")
        }
    }

    /**
     * 恢复数据
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        LogUtil.i("onRestoreInstanceState", "RestoreInstanceRoomId = ${savedInstanceState.getLong("instanceRoomId")}")
        // Restore is skipped while preparation is showing, or when the manager still holds a live
        // room with a positive id.
        if (livePrepareFragment?.isAdded == true || (LiveRoomManager.getInstance().isLiveRoom && LiveRoomManager.getInstance().roomId > 0)) return

        val roomId = savedInstanceState.getLong("instanceRoomId")
        // A saved id above 0 re-enters the room through userEnter. An error, or any subCode other
        // than 1, finishes the activity, while success parses the JSON into LiveRoomInfo for the
        // manager. An id of 0 finishes at once.
        if (roomId > 0) {
            LiveRoomManager.getInstance().setRoomId(roomId)
            LiveApi.getInstance().userEnter(roomId, savedInstanceState.getString("instancePassword")).`as`(RxUtil.bindLifecycle<HttpResult<String>>()).subscribe(object : HttpObserver<HttpResult<String>>() {
                override fun onError(e: HttpErrorException?) {
                    destroyLastLiveTask()
                    finish()
                }

                override fun onSuccess(t: HttpResult<String>?) {
                    if (t != null && t.subCode == 1) {
                        val roomInfo: LiveRoomInfo = JSON.parseObject(t.obj, LiveRoomInfo::class.java)
                        LiveRoomManager.getInstance().setRoomInfo(roomInfo)
                    } else {
                        destroyLastLiveTask()
                        finish()
                    }
                }
            })
        } else {
            destroyLastLiveTask()
            finish()
        }
    }


    /**
     * Item count and ids come straight from the shared handoverList, so changes to the list reach
     * the pager only after notifyDataSetChanged or a new adapter.
     */
    inner class LivePagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
        override fun getItemCount(): Int {
            return LiveSwitchManager.getInstance().handoverList.size
        }

        //已创建 fragment 的房间 id
        private val createdRoomIds: MutableList<Long> = ArrayList<Long>();

        /**
         * The room id is the item id, so fragments follow rooms rather than positions. An
         * out-of-range position returns 0.
         */
        override fun getItemId(position: Int): Long {
            if (position >= LiveSwitchManager.getInstance().handoverList.size) {
                LogUtil.i("switchLive", "getItemId = 0(position=$position, size=${LiveSwitchManager.getInstance().handoverList})")
                return 0
            }
            return LiveSwitchManager.getInstance().handoverList[position].roomId
        }

        /**
         * Checks the ids this adapter instance has ever created, not the current list, so a room
         * id stays present until the adapter is replaced.
         */
        override fun containsItem(itemId: Long): Boolean {
            return createdRoomIds.contains(itemId);
        }

        override fun createFragment(position: Int): Fragment {
            val currInfo = LiveSwitchManager.getInstance().handoverList
            val currLiveInfo = currInfo[position]

            LogUtil.i("switchLive", "createFragment position = $position, currRoomId = ${currLiveInfo.roomId}， currInfo = $currInfo")

            // Only the page for the room LiveRoomManager currently holds receives the full room
            // info. Every other page gets null and starts from its id and image.
            val controlFragment = if (LiveRoomManager.getInstance().infoRoomId == currLiveInfo.roomId) {
                LiveControlFragment.getInstance(currLiveInfo.roomId, currLiveInfo.img, LiveRoomManager.getInstance().roomInfo)
            } else {
                LiveControlFragment.getInstance(currLiveInfo.roomId, currLiveInfo.img, null)
            }

            controlFragment.setOnActionListener(object : LiveControlFragment.OnActionListener {
                override fun onRestoreFragment() {
                    // The fragment can ask for a full rebuild. The new adapter starts with an
                    // empty record of created room ids.
                    viewPager2Adapter = LivePagerAdapter(this@LiveNewActivity)
                    viewPager2.adapter = viewPager2Adapter;
                }

                override fun switchNextRoom(code: Int, reason: String) {
                    // code and reason are unused; the move is based on this fragment's own room
                    // id.
                    toggleNextPagerRoom(controlFragment.roomId)
                }


                override fun loadSuccess(roomInfo: LiveRoomInfo?) {
                    // After a room loads, the free-gift countdown starts and the handover list is
                    // requested for that room, using 0 when roomInfo is null.
                    LiveStatisticsManager.getInstance().startGetFreeGiftCountDown()
                    LiveSwitchManager.getInstance().getHandoverListApi(roomInfo?.roomId
                            ?: 0, controlFragment.headImg);
                }
            })

            //记录已创建的房间 id
            if (!createdRoomIds.contains(currLiveInfo.roomId)) createdRoomIds.add(currLiveInfo.roomId);

            return controlFragment;
        }
    }

    /**
     * ViewPager 滑动开关事件
     */
    data class ViewPagerEnable(val enable: Boolean)

    override fun onBackPressed() {
        /**
         * After the default back handling, the fragment of the last selected page is destroyed,
         * found by its pager tag. A value of -1 or an index past the list end is ignored.
         */
        super.onBackPressed()
        val handSize = LiveSwitchManager.getInstance().handoverList.size
        if (lastSelectPage >= 0 && lastSelectPage < handSize) {
            val mControlFragment = supportFragmentManager.findFragmentByTag("f" + LiveSwitchManager.getInstance().handoverList[lastSelectPage].roomId) as? LiveControlFragment
            mControlFragment?.destroyFragment()
        }
    }

    private fun setTouchSlopField() {
        // Reflects into ViewPager2's inner RecyclerView and sets its touch slop to four times the
        // original, so a longer drag is needed to start a page swipe. The original is cached on
        // the first success, so repeated calls do not compound: an original of 8 gives 32 every
        // time, not 32 and then 128. Any reflection failure leaves the slop as it was.
        try {
            val recyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
            recyclerViewField.isAccessible = true
            val recyclerView = recyclerViewField.get(viewPager2) as? RecyclerView

            val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
            touchSlopField.isAccessible = true
            var touchSlop = initTouchSlop
            if (touchSlop == 0) touchSlop = touchSlopField.get(recyclerView) as Int
            if (initTouchSlop == 0) initTouchSlop = touchSlop
            touchSlopField.set(recyclerView, touchSlop * 4)
        } catch (e: Throwable) {
            //反射失败时忽略
        }
    }

    override fun onDestroy() {
        // Clears the static dialog window and the EventBus registration, detaches this listener if
        // it is still installed, and destroys the presenter before super.onDestroy.
        SendMessageDialog.window = null;
        EventBus.getDefault().unregister(this);
        if (LiveSwitchManager.getInstance().onLiveSwitchListener === liveSwitchListener) {
            LiveSwitchManager.getInstance().onLiveSwitchListener = null
        }
        liveSwitchListener = null
        if (getPresenter() != null) {
            getPresenter()?.onDestroy(this)
        }
        super.onDestroy()
    }
}
