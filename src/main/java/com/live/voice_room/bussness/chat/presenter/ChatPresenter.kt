/*
 * Decides whether the user may send messages in a one-to-one chat and records the answer in
 * currState, which sendMessageCheck hands to the view. start reads the partner id and runs
 * checkChatEnable, which first asks the Tencent IM SDK whether the partner is a friend. Only for
 * friends does it then check the server, using a five-minute Room cache before the network.
 * checkIsGreetMessage can later enable sending based on loaded history. addFriendIM repeats the
 * friend and server checks once a friendship with this partner appears.
 */
package com.live.voice_room.bussness.chat.presenter

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONException
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.TypeReference
import com.privador.library.ActivityManager
import com.privador.library.ui.dialog.loading.LoadingDialogManager
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.util.common.LngStringUtil
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.R
import com.live.voice_room.app.MyApp
import com.live.voice_room.bussness.chat.ChatConstant
import com.live.voice_room.bussness.chat.data.ChatApi
import com.live.voice_room.bussness.chat.data.bean.CheckChatEnableResult
import com.live.voice_room.bussness.chat.data.bean.MessageInfo
import com.live.voice_room.bussness.chat.data.bean.custom.CustomMessage
import com.live.voice_room.bussness.chat.presenter.control.IChatControl
import com.live.voice_room.bussness.chat.util.ChatUtil
import com.live.voice_room.bussness.chat.util.chat.MessageInfoUtil
import com.live.voice_room.bussness.chat.view.fragment.ChatFriendPageFragment
import com.live.voice_room.bussness.db.AppDatabase
import com.live.voice_room.bussness.db.bean.AcheChatEnableResult
import com.live.voice_room.util.UserUtil
import com.tencent.imsdk.v2.V2TIMFriendCheckResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class ChatPresenter : IChatControl.IChatPresenter() {
    /**
     * Partner id parsed from the bundle; it stays 0 when the extra is missing or not numeric.
     */
    var chatId: Long = 0L // 好友
    /**
     * Null until start runs; set again by each check, so the most recent check wins.
     */
    var currState: SendMessageState? = null
    /**
     * Set to true only by a successful friend check and never cleared; it gates
     * checkIsGreetMessage.
     */
    private var isFriend = false

    override fun start(intent: Intent?, bundle: Bundle?) {
        try {
            // Sending starts disabled, so the view sees a refusal until a check enables it.
            currState = SendMessageState(false, MyApp.mContext.getString(R.string.chat_enable_false))

            // A missing "chatId" falls back to "0". A non-numeric value throws, the catch resets
            // chatId to 0, and no check runs.
            chatId = (bundle?.getString("chatId") ?: "0").toLong()
            checkChatEnable(chatId)
        } catch (e: Exception) {
            chatId = 0
            e.printStackTrace()
        }
    }

    override fun checkChatEnable(userId: Long) {
        // Each branch below hides this dialog: checkIsFriend on the non-friend path,
        // checkApiChatEnable on the friend path.
        LoadingDialogManager.getInstance().showLoadingDialog()
        // History loads on both branches. For non-friends it loads straight away with the
        // add-friend refusal already in currState.
        checkIsFriend {
            if (it) {
                checkApiChatEnable {
                    mView?.loadHistoryChat() //加载聊天信息
                }
            } else {
                mView?.loadHistoryChat() //加载聊天信息
            }
        }
    }

    override fun sendMessageCheck(): SendMessageState? {
        return currState
    }

    /**
     * Cache lifetime in milliseconds: 1000 * 60 * 5 = 300000, i.e. five minutes.
     */
    private val acheTimeLong = 1000 * 60 * 5

    private fun checkApiChatEnable(checkResultListener: (() -> Unit)? = null) {
        CoroutineScope(Dispatchers.IO).launch {//读取本地数据库
            // 读取五分钟缓存时间，少于五分钟则走缓存，多余五分钟则走后台
            val acheChatEnableResultDao = AppDatabase.getInstance().acheChatEnableResultDao()
            val localChatEnable = acheChatEnableResultDao.findByCheckUid(UserUtil.getUserId(), chatId)

            // A cached row is used only if it holds a non-empty result and is at most 300000 ms
            // old. Example: a row written 240000 ms ago is used; a null createTime becomes 0,
            // which is far from now, so the server is asked.
            if (localChatEnable?.result.isNullOrEmpty().not()
                && Math.abs((localChatEnable?.createTime ?: 0) - System.currentTimeMillis()) <= acheTimeLong) {
                try {
                    LogUtil.chat("checkIsFriend: 五分钟缓存时间内result=${localChatEnable?.result}")
                    // If parsing throws, the finally still hides the dialog, but the coroutine
                    // returns without updating currState, calling the listener or asking the
                    // server.
                    val chatEnableResult = JSON.parseObject(localChatEnable?.result, CheckChatEnableResult::class.java)
                    withContext(Dispatchers.Main) {
                        //更新聊天状态，弹出删除还是其他的Dialog
                        checkApiResult(chatEnableResult)
                        checkResultListener?.invoke()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } finally {
                    LoadingDialogManager.getInstance().hideLoadingDialog()
                }
                return@launch
            }

            // The Rx subscription and the callbacks below run on the main thread, where the dialog
            // and view calls are made.
            withContext(Dispatchers.Main) {
                ChatApi.getInstance().checkChatEnable(chatId)
                    .`as`(RxUtil.bindLifecycle())
                    .subscribe(object : HttpObserver<CheckChatEnableResult>() {
                        override fun onError(e: HttpErrorException?) {
                            LoadingDialogManager.getInstance().hideLoadingDialog()
                            // A failed request counts as not allowed, but the listener still runs,
                            // so history still loads.
                            currState = SendMessageState(false, MyApp.mContext.getString(R.string.chat_enable_false))
                            checkResultListener?.invoke()
                        }

                        override fun onSuccess(t: CheckChatEnableResult) {
                            // The cache write runs in its own IO coroutine. The state update below
                            // does not wait for it.
                            CoroutineScope(Dispatchers.IO).launch {
                                // 移除旧的缓存，插入新的缓存
                                val acheChatEnableResultDao = AppDatabase.getInstance().acheChatEnableResultDao()
                                // Rows stored for this user and partner are removed before the
                                // insert, so an older result is not matched in place of the fresh
                                // one.
                                acheChatEnableResultDao.deleteUsers(UserUtil.getUserId(), chatId)
                                AppDatabase.getInstance().acheChatEnableResultDao().insertAll(AcheChatEnableResult(
                                    myUid = UserUtil.getUserId(),
                                    checkUid = chatId,
                                    result = JSON.toJSONString(t),
                                    createTime = System.currentTimeMillis()
                                ))

                                LogUtil.chat("checkIsFriend: 添加一条新的缓存")
                            }


                            LoadingDialogManager.getInstance().hideLoadingDialog()
                            checkApiResult(t)
                            checkResultListener?.invoke()
                        }
                    })
            }
        }
    }

    /**
     * state true means sending is allowed, and reason is then empty; when false, reason is the
     * text explaining the refusal.
     */
    data class SendMessageState(var state : Boolean, var reason : String)

    fun checkApiResult(t: CheckChatEnableResult) {
        /**
         * Elvis binds tighter than ==, so a null ban becomes 0 and is not treated as banned. Ban
         * takes priority over verification.
         */
        if (t?.ban ?: 0 == 1) {
            currState = SendMessageState(false, MyApp.mContext.getString(R.string.chat_enable_false))
            showBanDialog()
        } else {
            // With ban not 1, only verification equal to 1 enables sending; null or any other
            // value keeps it disabled.
            if (t?.verification ?: 0 == 1) { // 验证次数够了，可以开始聊天了~
                currState = SendMessageState(true, "")
            } else {
                currState = SendMessageState(false, MyApp.mContext.getString(R.string.chat_enable_false))
            }
        }
    }

    private fun showBanDialog() {
        // The dialog is built on the current top activity, which the cast requires to be an
        // AppCompatActivity.
        val tipsInner =
            TipsDialog.Builder()
                .setGravity(Gravity.CENTER)
                .setTitle(LngStringUtil.getLngStr(R.string.str_other_user_banned))
                .setTips(LngStringUtil.getLngStr(R.string.delete_this_friend))
                .setCanceledOnTouchOutside(false)
                .addBtn(LngStringUtil.getLngStr(R.string.cancel))
                .addBtn(LngStringUtil.getLngStr(R.string.delete))
                .create(ActivityManager.getInstance().getTopActivity() as AppCompatActivity)
        tipsInner.setOnBtnClickListener { which ->
            when (which) {
                // Button index 0 is the first added button (cancel) and leaves the chat; index 1
                // (delete) removes the friendship.
                0 -> {
                    mView?.finishPage()
                }
                1 -> {
                    // 把好友从自己的好友关系里面移除
                    deleteFriend(chatId)
                }
            }
        }
    }

    private fun deleteFriend(chatId: Long) {
        ChatApi.getInstance().friendDel(chatId)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                // On success the cached result for this pair is removed so a stale verdict is not
                // reused. The DeleteFriend event carries chatId to subscribers, and the page
                // closes.
                override fun onSuccess(t: Any?) {
                    // 删除数据库缓存
                    CoroutineScope(Dispatchers.IO).launch {
                        val acheChatEnableResultDao = AppDatabase.getInstance().acheChatEnableResultDao()
                        acheChatEnableResultDao.deleteUsers(UserUtil.getUserId(), chatId)
                    }

                    ToastUtil.showMsg(R.string.delete_friend_success)
                    EventBus.getDefault().post(ChatFriendPageFragment.DeleteFriend(chatId))
                    mView?.finishPage()
                }

                override fun onError(e: HttpErrorException?) {
                    // Sub-code 4 is handled like a success for toast and event. The page closes on
                    // every error.
                    if (e?.getSubCode() == 4) {
                        ToastUtil.showMsg(R.string.delete_success)
                        EventBus.getDefault().post(ChatFriendPageFragment.DeleteFriend(chatId))
                    }
                    mView?.finishPage()
                }
            })
    }

    private fun checkIsFriend(result: ((Boolean) -> Unit)? = null) { // 是好友才能聊天
        // Checks exactly one account, the partner id passed through
        // ChatUtil.transDebugUserAccount. The same transform is used to match ids in addFriendIM.
        V2TIMManager.getFriendshipManager().checkFriend(listOf(ChatUtil.transDebugUserAccount(chatId.toString())), 2, object : V2TIMValueCallback<List<V2TIMFriendCheckResult>> {
            override fun onSuccess(results: List<V2TIMFriendCheckResult>?) {
                val res = results?.firstOrNull()
                if (res != null) {
                    LogUtil.chat("checkIsFriend: resultType=${res.resultType}")
                }
                // Only resultType 3 is treated as a friend. Any other type, or an empty or null
                // result list, takes the refusal branch.
                if (res?.resultType == 3
                ) {
                    // The loading dialog stays open on this path so that checkApiChatEnable can
                    // hide it after its own check.
                    isFriend = true
                    result?.invoke(true)
                } else {
                    LoadingDialogManager.getInstance().hideLoadingDialog()
                    currState = SendMessageState(false,  MyApp.mContext.getString(R.string.chat_enable_add_friend))
                    result?.invoke(false)
                }
            }

            override fun onError(code: Int, desc: String?) {
                LogUtil.chat("checkIsFriend failure: code=$code, desc=$desc")

                LoadingDialogManager.getInstance().hideLoadingDialog()
                currState = SendMessageState(false, MyApp.mContext.getString(R.string.chat_enable_add_friend))
                result?.invoke(false)
            }

        })
    }

    /**
     * Runs only while sending is disabled for a friend. The first qualifying message in the list
     * enables sending and stops the scan.
     */
    override fun checkIsGreetMessage(v2TIMMessages: List<V2TIMMessage>?) {
        if (currState?.state == true) {
            return
        }
        if (!isFriend) {
            return
        }

        if (v2TIMMessages.isNullOrEmpty()) return

        val msgList = MessageInfoUtil.TIMMessages2MessageInfos(v2TIMMessages, false)
        for (messageInfo in msgList) {
            // Any image or audio message enables sending at once.
            if (messageInfo.msgType == MessageInfo.MSG_TYPE_IMAGE || messageInfo.msgType == MessageInfo.MSG_TYPE_AUDIO) {
                currState = SendMessageState(true, "")
                return
            } else if (messageInfo.msgType == MessageInfo.MSG_TYPE_TEXT) {
                // 普通消息只有是招招呼，才有验证次数
                if (messageInfo.extra.toString().startsWith(LngStringUtil.getLngStr(R.string.friend_greet)) == false) {
                    currState = SendMessageState(true, "")
                    return
                }
            } else if (messageInfo.msgType == MessageInfo.MSG_TYPE_CUSTOM) {
                // 自定义消息
                try {
                    // The custom payload is decoded as JSON. A parse failure is printed, and the
                    // scan continues with the next message.
                    val data = messageInfo.timMessage.customElem.data
                    val str = String(data)
                    val customInfo: CustomMessage<String> = JSONObject.parseObject(str, object :
                        TypeReference<CustomMessage<String>>() {})
                    // Among custom messages, only the gift-chat type enables sending.
                    if (customInfo.c_type == ChatConstant.ChatCustomMessageType.customGiftChat) {
                        currState = SendMessageState(true, "")
                        return
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun addFriendIM(userId: String?) {
        // Reacts only to the account of the current partner, compared in the same transformed form
        // that checkIsFriend queries.
        if (userId != null && userId == ChatUtil.transDebugUserAccount(chatId.toString())) {
            checkIsFriend {
                // 添加好友成功，重新获取最新状态
                if (it) {
                    // No listener is passed, so this re-check updates currState without reloading
                    // history.
                    checkApiChatEnable()
                }
            }
        }
    }

}
