/*
 * Shows a five-column grid of room actions in the live voice room's bottom "more" menu and runs
 * the action for whichever cell is tapped. The menuItemList getter builds the items from the
 * current role in LiveRoomManager and the mute and password state in LiveSettingManager.
 * showMenuItemList makes the view visible and hands that list to the adapter. A tap is routed by
 * item id in onClickItem, which either hides the menu and opens a dialog, toggles the local
 * speaker, or calls LiveApi. After a toggle or a successful server call the list is rebuilt so
 * that the selected cells redraw, and listener must be set before any path reaches hideThis.
 */
package com.live.voice_room.bussness.live.view.widget.voice

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.LiveSdkHelper
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.MenuItem
import com.live.voice_room.bussness.live.manager.LiveAnchorPkManager
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSettingManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.util.DialogHelper
import com.live.voice_room.bussness.live.view.dialog.AdminListDialog
import com.live.voice_room.bussness.live.view.dialog.BlackShutupDialog
import com.live.voice_room.bussness.live.view.dialog.LiveVoiceAutoLinkerUpdateDialog
import com.live.voice_room.bussness.live.view.dialog.LiveVoiceEmojiNewDialog
import com.live.voice_room.bussness.live.view.dialog.LiveVoiceTitleEditDialog
import com.live.voice_room.bussness.live.view.dialog.RoomPasswordDialog
import com.live.voice_room.bussness.live.view.dialog.WelcomeEditDialog
import com.live.voice_room.bussness.share.dialog.ShareMobDialog
import com.uber.autodispose.ObservableSubscribeProxy
import io.reactivex.Observable

/**
 * 直播间底部-更多菜单
 */
class LiveVoiceBottomMoreMenuView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context!!, attrs, defStyleAttr) {
    /**
     * Java-style accessors for the listener. The property's own getter and setter are renamed
     * through JvmName so their JVM signatures do not clash with these two; reading before any
     * assignment throws UninitializedPropertyAccessException.
     */
    fun getListener(): OnActionListener = listener
    fun setListener(v: OnActionListener) { listener = v }
    @get:JvmName("listenerValue") @set:JvmName("listenerSetValue")
    lateinit var listener: OnActionListener

    //menu
    private lateinit var adapter: BaseQuickAdapter<MenuItem, BaseViewHolder>
    /**
     * Holds the list most recently built by the menuItemList getter, assigned at construction and
     * on each showMenuItemList call.
     */
    private var itemList: MutableList<MenuItem>? = null

    /**
     * Runs during construction, so the context and the manager singletons read by menuItemList
     * must already be usable when the view is inflated.
     */
    init {
        initView()
    }

    /**
     * 显示菜单
     */
    fun showMenuItemList() {
        setVisibility(VISIBLE)
        // Rebuilt on every call rather than reused, so role changes, the mute flag and the
        // password flag are read fresh each time the menu opens or refreshes.
        itemList = this.menuItemList
        adapter.setList(itemList)
    }

    /**
     * 隐藏菜单
     */
    fun hideThis() {
        // Calls into the lateinit listener, so every hide path (most click branches included)
        // requires setListener to have run first.
        visibility = GONE
        listener.onHide()
    }

    private fun initView() {
        // The layout preview gets a fixed raw padding of 90, while at runtime 30dp is converted to
        // pixels through ViewUtil.
        if (isInEditMode) {
            setPaddingRelative(0, 90, 0, 0)
        } else {
            setPaddingRelative(0, ViewUtil.dip2px(30f), 0, 0)
        }
        // With five columns, the anchor's ten items fill exactly two rows and the regular user's
        // three items fill part of one row.
        layoutManager = GridLayoutManager(getContext(), 5)
        adapter =
            object : BaseQuickAdapter<MenuItem, BaseViewHolder>(R.layout.item_live_menu) {
                override fun convert(helper: BaseViewHolder, item: MenuItem) {
                    // A selected item shows its titlePre and imgResourcePre pair; otherwise it
                    // shows title and imgResource. This is how the password and speaker cells show
                    // their current state.
                    if (item.select) {
                        helper.setText(R.id.menuTv, item.titlePre)
                        val img = helper.getView<ImageView>(R.id.menuImg)
                        img.setImageResource(item.imgResourcePre)
                    } else {
                        helper.setText(R.id.menuTv, item.title)
                        val img = helper.getView<ImageView>(R.id.menuImg)
                        img.setImageResource(item.imgResource)
                    }
                }
            }
        // The position indexes the adapter's current data, which is the list last passed to
        // setList.
        adapter.setOnItemClickListener { quickAdapter, _, position ->
            this.onClickItem(quickAdapter.data[position] as MenuItem)
        }
        // The adapter gets no data here; the grid stays empty until showMenuItemList calls
        // setList.
        itemList = menuItemList
        setAdapter(adapter)
    }

    private fun onClickItem(item: MenuItem) {
        // Dispatch on MenuItem.id. Any id without a branch, such as 7 or 8, does nothing. Id 6
        // only hides the menu. Ids 2 and 12 leave the menu visible, while the other dialog
        // branches hide it before opening their dialog.
        when (item.id) {
            0 -> roomPasswordClick()
            1 -> {
                hideThis()
                LiveVoiceTitleEditDialog.showDialog(context)
            }

            2 -> {
                //切换自己的扬声器
                val value: Boolean = !LiveSettingManager.instance.getVideoAudienceLocalMute()
                LiveSdkHelper.setLocalMute(value)
                LiveSettingManager.instance.setVideoAudienceLocalMute(value)
                showMenuItemList()
                if (value) {
                    ToastUtil.showMsgCenterBgWhite(R.string.str_has_close_sound)
                } else {
                    ToastUtil.showMsgCenterBgWhite(R.string.str_has_open_sound)
                }
            }

            3 -> {
                hideThis()
                AdminListDialog.showDialog(context)
            }

            4 -> {
                hideThis()
                BlackShutupDialog.showDialog(context)
            }

            5 -> cleanRoomHeart()
            6 -> hideThis()
            9 -> {
                hideThis()
                ShareMobDialog.showDialog(context)
            }

            10 -> {
                hideThis()
                WelcomeEditDialog.showDialog(context)
            }

            11 -> {
                hideThis()
                LiveVoiceEmojiNewDialog.showDialog(context)
            }

            12 -> {
                //自动连麦设置
                LiveVoiceAutoLinkerUpdateDialog.showDialog(context)
            }
        }
    }

    /*设置房间密码*/
    private fun roomPasswordClick() {
        // When a password already exists, the tap asks for confirmation and the code treats
        // clickType 1 as the unlock choice. Unlocking sends an empty password through the same
        // request that sets one.
        val hasPassword: Boolean = LiveSettingManager.instance.isRoomPassword
        if (hasPassword) {
            TipsDialog.Builder()
                .setTips(context.getString(R.string.unlock_password_info))
                .addBtn(context.getString(R.string.cancel))
                .addBtn(context.getString(R.string.determine))
                .create((context as AppCompatActivity).supportFragmentManager)
                .setOnBtnClickListener { clickType ->
                    if (clickType == 1) {
                        //解锁
                        anchorRoomPassword("")
                    }
                }
        } else {
            // Only setting a new password is refused during a PK; removing an existing password is
            // allowed at any time.
            if (LiveAnchorPkManager.instance.isPkState()) {
                ToastUtil.showMsg(context.getString(R.string.pk_not_password))
                return
            }
            // The dialog is opened with type 0, and only a completion reporting type 0 sends the
            // request.
            RoomPasswordDialog.show(context, 0, object : RoomPasswordDialog.OnActionListener {
                override fun passwordComplete(password: String, currDialogType: Int) {
                    if (currDialogType == 0) {
                        anchorRoomPassword(password)
                    }
                }
            })
        }
    }

    /**
     * 主播设置房间密码
     */
    private fun anchorRoomPassword(password: String) {
        // The same endpoint both sets and clears the password. The subscription is bound to a
        // lifecycle through AutoDispose so that it can be dropped when that lifecycle ends.
        LiveApi.instance.roomPassword(LiveRoomManager.instance.getRoomId(), password)
            .`as`<ObservableSubscribeProxy<Any>>(RxUtil.bindLifecycle<Any>())
            .subscribe(object : HttpObserver<Any?>() {
                override fun onSuccess(t: Any?) {
                    // The local flag follows the length of the password that was sent: "" gives
                    // false (unlocked) and "1234" gives true. The cached room info is updated only
                    // when it exists, and the rebuild flips the select state of item 0.
                    LiveSettingManager.instance.setRoomPassword(password.length > 0)
                    LiveRoomManager.instance.getRoomInfo()?.password = password
                    showMenuItemList()
                }

                override fun onError(e: HttpErrorException?) {
                    // On failure only the error message is shown; the local password flag and the
                    // room info stay unchanged.
                    ToastUtil.showMsg(e?.message)
                }
            })
    }

    /**
     * 房间计数清零
     */
    private fun cleanRoomHeart() {
        // The view's context must be an AppCompatActivity, or this cast throws ClassCastException;
        // roomPasswordClick makes the same cast.
        val fragmentManager = (context as AppCompatActivity).supportFragmentManager
        DialogHelper.cleanCountHeartDialog(fragmentManager) { clickType: Int? ->
            if (clickType == 1) {
                // A null observable skips the request entirely. On success a toast confirms the
                // reset, and on error the empty handler shows nothing.
                val observable: Observable<Any>? =
                    LiveApi.instance.cleanLiveHeart(LiveRoomManager.instance.getRoomId())
                observable?.`as`<ObservableSubscribeProxy<Any>>(RxUtil.bindLifecycle<Any>())?.subscribe(object :
                    HttpObserver<Any?>(HttpObserver.Builder()) {

                    override fun onSuccess(t: Any?) {
                        ToastUtil.showMsg(context.getString(R.string.count_zero_success))
                    }

                    override fun onError(e: HttpErrorException?) {
                    }
                })
            }
        }
    }

    /**
     * Builds a new list on every read. Roles are checked in a fixed order: manager, then anchor,
     * then everyone else. Because the checks use == true, a null flag counts as false, and a user
     * flagged as both manager and anchor gets the manager menu.
     */
    private val menuItemList: MutableList<MenuItem>
        /**
         * 获取底部显示菜单
         */
        get() {
            val list: MutableList<MenuItem>
            // A manager who is also a linker gets count reset, speaker, share and emoji; a manager
            // who is not a linker gets only count reset.
            if (LiveRoomManager.instance.isManager == true) {
                //管理员
                if (LiveVoiceLinkerManager.instance.isLinker) {
                    //连麦者
                    list = mutableListOf(
                        MenuItem(
                            5,
                            this.context.getString(R.string.count_zero),
                            R.mipmap.live_icon_count_zero,
                            false
                        ),
                        MenuItem(
                            2, this.context.getString(R.string.voice),
                            this.context.getString(R.string.voice),
                            R.mipmap.live_liveroom_ic_yl_on,
                            R.mipmap.live_liveroom_ic_yl_off,
                            LiveSettingManager.instance.getVideoAudienceLocalMute()
                        ),
                        MenuItem(
                            9,
                            this.context.getString(R.string.share_title),
                            R.mipmap.live_icon_share,
                            false
                        ),//分享
                        MenuItem(
                            11,
                            this.context.getString(R.string.emoji),
                            R.mipmap.ic_chat_face,
                            false
                        )//表情
                    )
                } else {
                    // A manager who is not a linker gets a single-item list containing only the
                    // count reset.
                    list = mutableListOf(
                        MenuItem(
                            5,
                            this.context.getString(R.string.count_zero),
                            R.mipmap.live_icon_count_zero,
                            false
                        )
                    )
                }
            } else if (LiveRoomManager.instance.isAnchor == true) {
                //主播
                list = mutableListOf(
                    MenuItem(
                        0,
                        this.context.getString(R.string.room_set_password),
                        this.context.getString(R.string.room_unlock_password),
                        R.mipmap.spf_yss_fjss_ic,
                        R.mipmap.spf_wss_fjss_ic,
                        LiveSettingManager.instance.isRoomPassword
                    ),
                    MenuItem(
                        1,
                        this.context.getString(R.string.title),
                        R.mipmap.ylf_gd_biaoti_icon,
                        false
                    ),
                    MenuItem(
                        2,
                        this.context.getString(R.string.voice), this.context.getString(R.string.voice),
                        R.mipmap.live_liveroom_ic_yl_on,
                        R.mipmap.live_liveroom_ic_yl_off,
                        LiveSettingManager.instance.getVideoAudienceLocalMute()
                    ),
                    MenuItem(
                        3,
                        this.context.getString(R.string.admin),
                        R.mipmap.live_icon_video_control, false
                    ),
                    MenuItem(
                        5,
                        this.context.getString(R.string.count_zero),
                        R.mipmap.live_icon_count_zero,
                        false
                    ),
                    MenuItem(
                        4,
                        this.context.getString(R.string.str_shut_up_or_black),
                        R.mipmap.live_icon_video_black_list,
                        false
                    ),
                    MenuItem(
                        9,
                        this.context.getString(R.string.share_title),
                        R.mipmap.live_icon_share,
                        false
                    ),//分享
                    MenuItem(
                        10,
                        this.context.getString(R.string.str_welcome),
                        R.mipmap.ic_anchor_hi,
                        false
                    ),
                    MenuItem(
                        11,
                        this.context.getString(R.string.emoji),
                        R.mipmap.ic_chat_face,
                        false
                    ),//表情
                    MenuItem(
                        12,
                        this.context.getString(R.string.room_linker_setting),
                        R.mipmap.live_hold_connect_linker,
                        false
                    )//连麦设置
                )
            } else {
                //正常用户
                list = mutableListOf(
                    MenuItem(
                        2, this.context.getString(R.string.voice),
                        this.context.getString(R.string.voice),
                        R.mipmap.live_liveroom_ic_yl_on,
                        R.mipmap.live_liveroom_ic_yl_off,
                        LiveSettingManager.instance.getVideoAudienceLocalMute()
                    ),
                    MenuItem(
                        9,
                        this.context.getString(R.string.share_title),
                        R.mipmap.live_icon_share,
                        false
                    ),
                    MenuItem(
                        11,
                        this.context.getString(R.string.emoji),
                        R.mipmap.ic_chat_face,
                        false
                    )//表情
                )
            }
            // In a voice marry room the count reset item (id 5) is removed. Example: a manager who
            // is not a linker ends up with an empty list there.
            if (LiveRoomManager.instance.isVoiceMarryRoom() == true) {
                // The break right after the remove matters, because continuing to iterate a list
                // changed during a for-each would throw ConcurrentModificationException. Only the
                // first item with id 5 is removed.
                for (item in list) {
                    if (item.id == 5) {
                        list.remove(item)
                        break
                    }
                }
            }
            return list
        }

    /**
     * Single callback, fired from hideThis every time the menu is hidden, whether from a click or
     * from an outside call.
     */
    interface OnActionListener {
        fun onHide()
    }
}
