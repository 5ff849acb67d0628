/*
 * A bottom-anchored dialog of fixed height that hosts a ChatFragment for one chat. The companion
 * showDialog methods run ChatStartHelper.filterAction first, and create and show the dialog only
 * on its success and only when the context is a FragmentActivity. onViewCreated sets up the
 * window, registers with EventBus, wires the title bar and installs the child ChatFragment with
 * chatId and historyUnread as arguments. MessageInfo events are forwarded to that fragment, and
 * ChatDialogDismiss events close the dialog. The right menu opens the user's page or deletes the
 * friend, and onDestroy unregisters from EventBus.
 */
package com.live.voice_room.bussness.chat.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.privador.library.ui.base.BaseDialogFragment
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.titlebar.TitleBar
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.ChatStartHelper
import com.live.voice_room.bussness.chat.data.ChatApi
import com.live.voice_room.bussness.chat.data.bean.MessageInfo
import com.live.voice_room.bussness.chat.view.fragment.ChatFragment
import com.live.voice_room.bussness.chat.view.fragment.ChatFriendPageFragment
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.common.widget.ItemDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 聊天页面
 */
class ChatDialog : BaseDialogFragment() {
    /**
     * Copied into the child fragment's arguments under "historyUnread". It stays 0 when the
     * three-argument showDialog is used.
     */
    var historyUnread: Int = 0

    /**
     * Marker event: posting any instance dismisses every registered ChatDialog through onDismiss.
     * The empty field is never read here.
     */
    data class ChatDialogDismiss(var empty: String)

    companion object {
        val TAG = ChatDialog::class.java.simpleName
        /**
         * Nothing happens on a filter failure or on a context that is not a FragmentActivity, so
         * the caller gets no signal in either case.
         */
        fun showDialog(context: Context, chatId: String, chatTitle: String) {
            ChatStartHelper.filterAction(object : ChatStartHelper.OnFilterResultListener {
                override fun success() {
                    ChatDialog().apply {
                        this.chatId = chatId
                        this.chatTitle = chatTitle
                    }.apply {
                        if (context is FragmentActivity) {
                            show(context.supportFragmentManager, TAG)
                        }
                    }
                }

                override fun failure() {

                }
            })

        }

        /**
         * listener.success() runs after the show attempt even when the context is not a
         * FragmentActivity and no dialog appears. The listener's failure() is not called from
         * here, because the inner failure() is empty.
         */
        fun showDialog(
            context: Context,
            chatId: String,
            chatTitle: String,
            historyUnread: Int,
            listener: ChatStartHelper.OnFilterResultListener,
        ) {
            ChatStartHelper.filterAction(object : ChatStartHelper.OnFilterResultListener {
                override fun success() {
                    ChatDialog().apply {
                        this.chatId = chatId
                        this.chatTitle = chatTitle
                        this.historyUnread = historyUnread
                    }.apply {
                        if (context is FragmentActivity) {
                            show(context.supportFragmentManager, TAG)
                        }
                        listener.success()
                    }
                }

                override fun failure() {

                }
            })

        }
    }

    /**
     * Must be a numeric string before the right menu actions run, since both of them call
     * chatId.toLong(). A non-numeric value throws NumberFormatException there.
     */
    var chatId: String = ""
    var chatTitle: String = ""
    override fun getImplLayoutId(): Int {
        return R.layout.chat_dialog_chat
    }

    override fun isBgTransparent(): Boolean {
        return true
    }

    /**
     * Full width, with the height converted from 438dp to pixels.
     */
    override fun setDialogLayout() {
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            ViewUtil.dip2px(438f))
    }

    var fragment: ChatFragment? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pairs bottom gravity with a rising animation, so the dialog slides up from the screen
        // edge.
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations =
            R.style.Animation_Bottom_Rising
        // Registered here and unregistered in onDestroy. Both subscriber methods below rely on
        // this registration.
        EventBus.getDefault().register(this)
        requireView().findViewById<TitleBar>(R.id.titleBar)
            .setTitle(chatTitle)
        requireView().findViewById<TitleBar>(R.id.titleBar)
            .setOnClickLeftListener(object : TitleBar.OnClickLeftListener {
                override fun leftOnClick(v: View, isBack: Boolean) {
                    dismiss()
                }

            })
        requireView().findViewById<TitleBar>(R.id.titleBar)
            .setRightImgColor(ContextCompat.getColor(requireContext(), R.color.common_icon_tint_color))
        requireView().findViewById<TitleBar>(R.id.titleBar)
            .setOnClickRightListener(object : TitleBar.OnClickRightListener {
                override fun rightOnClick(v: View, position: Int) {
                    rightMenuClick()
                }
            })
        // The fragment is kept in a field so EventBus handlers and onDestroy can reach it. The
        // Bundle keys are the names the fragment receives its values under.
        fragment = ChatFragment().apply {
            arguments = Bundle().apply {
                putString("chatId", chatId)
                putInt("historyUnread", historyUnread)
                putBoolean("isHalf", true)
            }
        }
        val transaction = childFragmentManager.beginTransaction()
        // replace keeps a single child in chatFrameLayout. commitAllowingStateLoss lets the commit
        // proceed even after state has been saved.
        transaction.replace(R.id.chatFrameLayout, fragment!!).commitAllowingStateLoss()

    }

    private fun rightMenuClick() {
        // Stops an empty id from reaching the toLong() calls below.
        if (chatId.isEmpty()) return
        context?.let {
            ItemDialog.showDialog(it, ItemDialog.ItemConstance.chatFriendHandler, object :
                ItemDialog.OnActionListener {
                override fun onPositionClick(position: Int) {
                    // Positions follow the order of ItemDialog.ItemConstance.chatFriendHandler: 0
                    // opens the profile and 1 deletes the friend. Any other position does nothing.
                    when (position) {
                        0 -> {
                            //个人主页
                            UserMainActivity.start(context!!, chatId.toLong())
                        }
                        1 -> {
                            //删除好友
                            ChatApi.getInstance()
                                .friendDel(chatId.toLong())
                                .`as`(RxUtil.bindLifecycle())
                                .subscribe(object : HttpObserver<Any>(HttpObserver.Builder()){
                                    override fun onError(e:HttpErrorException) {

                                    }

                                    override fun onSuccess(result:Any?) {
                                        ToastUtil.showMsg(getString(R.string.delete_friend_success))
                                        // Broadcasts the deleted friend's numeric id as a
                                        // DeleteFriend event for other subscribers.
                                        EventBus.getDefault()
                                            .post(ChatFriendPageFragment.DeleteFriend(chatId.toLong()))
                                    }

                                })
                        }
                    }
                }
            })
        }
    }

    override fun onDestroy() {
        // onHideMotion() is called first; its result does not skip super.onDestroy() or
        // unregistering from EventBus. The !! throws if onViewCreated never assigned fragment.
        fragment!!.onHideMotion()
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the fragment can update views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendChatMessage(message: MessageInfo) {
        // The safe call skips delivery if the fragment has not been created yet.
        fragment?.sendMessageInfo(message, false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDismiss(dismiss: ChatDialogDismiss) {
        // Allows state loss, so an event that arrives after state has been saved can still close
        // the dialog without throwing.
        dismissAllowingStateLoss()
    }
}
