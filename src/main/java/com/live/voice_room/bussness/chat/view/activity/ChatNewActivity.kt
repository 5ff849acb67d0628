/*
 * Hosts a one-to-one chat screen by placing a ChatFragment in the layout and passing it the chat
 * id and the history unread count taken from the launching intent. The title bar's right button
 * opens an item dialog that either opens the peer's profile or deletes the friend over the
 * network. Images picked with ImagePicker come back through onActivityResult and are handed to the
 * fragment as an image message. The companion start methods launch the screen only after
 * ChatStartHelper's filter succeeds.
 */
package com.live.voice_room.bussness.chat.view.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.privador.library.ActivityManager
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.titlebar.TitleBar
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.ChatStartHelper
import com.live.voice_room.bussness.chat.data.ChatApi
import com.live.voice_room.bussness.chat.util.chat.MessageInfoUtil
import com.live.voice_room.bussness.chat.view.dialog.ChatDialog
import com.live.voice_room.bussness.chat.view.fragment.ChatFragment
import com.live.voice_room.bussness.chat.view.fragment.ChatFriendPageFragment
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.common.widget.ItemDialog
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import java.io.File
import org.greenrobot.eventbus.EventBus

open class ChatNewActivity : HActivity<HMvpPresenter<*>>() {

    override fun setLayoutId(): Int = R.layout.chat_activity_chat

    /**
     * 单聊id
     */
    var chatId: String = ""

    /**
     * Created in initView and null before it, so onNewIntent and onActivityResult reach it with
     * safe calls.
     */
    var fragment: ChatFragment? = null


    /**
     * When an intent reaches this existing instance, the id and title are read again and the
     * fragment switches to the new chat rather than being rebuilt.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) {
            return
        }
        getIntentData(intent)
        fragment?.changeChatUser(chatId)
    }

    /**
     * A missing "chatTitle" extra leaves the title bar with a null title.
     */
    private fun getIntentData(intent: Intent) {
        chatId = intent.getStringExtra("chatId") ?: ""
        titleBar.title = intent.getStringExtra("chatTitle")
    }

    override fun initView() {
        val intent = intent
        getIntentData(intent)
        titleBar.setOnClickRightListener { _: View, _: Int ->
            rightMenuClick()
        }

        titleBar.setOnClickLeftListener { _: View, _: Boolean -> onBackPressed() }
        // The fragment reads chatId and historyUnread from its arguments; historyUnread falls back
        // to 0 because the three-argument start never puts it.
        fragment = ChatFragment()
        val bundle = Bundle()
        bundle.putString("chatId", chatId)
        //历史未读数
        bundle.putInt("historyUnread", getIntent().getIntExtra("historyUnread", 0))
        fragment!!.arguments = bundle
        // commitAllowingStateLoss lets the replace go ahead even after the activity state has been
        // saved; the container id comes from the R class of another package.
        supportFragmentManager.beginTransaction()
                .replace(com.chunfeng.live.cavs.R.id.frameLayout, fragment!!)
                .commitAllowingStateLoss()

        //dismiss
        EventBus.getDefault().post(ChatDialog.ChatDialogDismiss(""))
    }


    /**
     * 右上角菜单点击
     */
    private fun rightMenuClick() {
        // Without a chat id there is no user to open or delete, and toLong cannot parse an empty
        // string.
        if (chatId.isEmpty()) return
        ItemDialog.showDialog(this, ItemDialog.ItemConstance.chatFriendHandler, object : ItemDialog.OnActionListener {
            override fun onPositionClick(position: Int) {
                // Position 0 opens the peer's main page and position 1 deletes the friend,
                // following the item order of ItemConstance.chatFriendHandler.
                when (position) {
                    0 -> {

                        UserMainActivity.start(this@ChatNewActivity, chatId.toLong())
                    }
                    1 -> {
                        //删除好友
                        ChatApi.getInstance().friendDel(chatId.toLong())
                                .`as`(RxUtil.bindLifecycle(this@ChatNewActivity))
                                .subscribe(object : HttpObserver<Any?>(HttpObserver.Builder()) {
                                    // On success a toast is shown and DeleteFriend, carrying this
                                    // chat id, is posted on EventBus for its subscribers.
                                    override fun onSuccess(bean: Any?) {
                                        ToastUtil.showMsg(getString(R.string.delete_friend_success))

                                        EventBus.getDefault().post(ChatFriendPageFragment.DeleteFriend(chatId.toLong()))
                                    }

                                    override fun onError(e: HttpErrorException) {
                                    }
                                })


                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            ImagePicker.RESULT_CODE_ITEMS -> {
                // Only request code 888 with result data is handled; "extra_result_items" holds
                // the picked ImageItem list, and only the first image is sent.
                if (data != null && requestCode == 888) {
                    val images = data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
                    if (images.size > 0) {

                        // The picked path becomes a file Uri for the image message.
                        val messageInfo = MessageInfoUtil.buildImageMessage(Uri.fromFile(File(images[0].path)), true)
                        fragment?.sendMessageInfo(messageInfo, false)
                    }
                }
            }
        }
    }

    companion object {

        /**
         * This form sends no unread count and ignores a failed filter.
         */
        fun start(context: Context, chatId: String, chatTitle: String) {

            // While LiveNewActivity exists, any ChatNewActivity is finished first so the room
            // keeps a single chat screen.
            if(ActivityManager.getInstance().isExistActivity(LiveNewActivity::class.java)){ // 房间就只能有一个聊天界面
                if(ActivityManager.getInstance().isExistActivity(ChatNewActivity::class.java)){
                    ActivityManager.getInstance().finishActivity(ChatNewActivity::class.java)
                }
            }
    
            // The activity starts only when ChatStartHelper's filter reports success.
            ChatStartHelper.filterAction(object : ChatStartHelper.OnFilterResultListener {
                override fun success() {
                    context.startActivity(Intent(context, ChatNewActivity::class.java)
                            .putExtra("chatId", chatId)
                            .putExtra("chatTitle", chatTitle))
                }
    
                override fun failure() {
                    
                }
            })
            
            
        }

        /**
         * @param historyUnread 历史未读数
         */
        fun start(context: Context, chatId: String, chatTitle: String, historyUnread: Int, listener: ChatStartHelper.OnFilterResultListener) {
            if(ActivityManager.getInstance().isExistActivity(LiveNewActivity::class.java)){ // 房间就只能有一个聊天界面
                if(ActivityManager.getInstance().isExistActivity(ChatNewActivity::class.java)){
                    ActivityManager.getInstance().finishActivity(ChatNewActivity::class.java)
                }
            }
    
            // After the activity starts, the filter's outcome is forwarded to the caller's
            // listener.
            ChatStartHelper.filterAction(object : ChatStartHelper.OnFilterResultListener {
                override fun success() {
                    context.startActivity(Intent(context, ChatNewActivity::class.java)
                            .putExtra("chatId", chatId)
                            .putExtra("chatTitle", chatTitle)
                            .putExtra("historyUnread", historyUnread))
                    listener.success()
                }
    
                override fun failure() {
                    listener.failure()
                }
            })
        }



    }


}
