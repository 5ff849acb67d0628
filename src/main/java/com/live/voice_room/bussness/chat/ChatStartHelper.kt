/*
 * Decides whether the current user may open a chat and reports the outcome through
 * OnFilterResultListener. The simple overload only checks network reachability. The deprecated
 * overload runs a chain: a login check, then a server ban lookup on the other user, then openChat.
 * openChat passes on wealth level or verified status, and otherwise scans recent one-to-one IM
 * history for a message that is not a greeting. The last fallback is the verifyGuild result,
 * cached per user in SharedPreferences. Each step hands over to the next through asynchronous
 * callbacks, and one banned-user dialog is kept in shared state so a new one replaces the old.
 */
package com.live.voice_room.bussness.chat

import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.TypeReference
import com.privador.library.ActivityManager
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.LngStringUtil
import com.privador.library.util.common.SharedPreUtils
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.R
import com.live.voice_room.app.MyApp
import com.live.voice_room.bussness.chat.data.ChatApi
import com.live.voice_room.bussness.chat.data.bean.MessageInfo
import com.live.voice_room.bussness.chat.data.bean.custom.CustomMessage
import com.live.voice_room.bussness.chat.util.ChatUtil
import com.live.voice_room.bussness.chat.util.chat.MessageInfoUtil
import com.live.voice_room.bussness.chat.view.fragment.ChatFriendPageFragment
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.bussness.user.userInfo.data.bean.CheckBannedVo
import com.live.voice_room.util.UserUtil
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import org.greenrobot.eventbus.EventBus

object ChatStartHelper {

    /**
     * Shared across calls so a later ban prompt can dismiss an earlier one; it is cleared after
     * any button click, and the setter lets other code replace or clear it.
     */
    private var delFriendTipsDialog: TipsDialog? = null

    fun getDelFriendTipsDialog(): TipsDialog? = delFriendTipsDialog

    fun setDelFriendTipsDialog(delFriendTipsDialog: TipsDialog?) {
        ChatStartHelper.delFriendTipsDialog = delFriendTipsDialog
    }

    /**
     * Checks connectivity only: no login or ban checks run here, and failure() follows the toast.
     */
    fun filterAction(listener: OnFilterResultListener) {
        if (CommonUtil.isNetwork(MyApp.mContext)) {
            listener.success()
        } else {
            ToastUtil.showMsg(R.string.please_check_network)
            listener.failure()
        }
    }

    /**
     * If the ban lookup itself errors, the chain continues to openChat instead of failing. In the
     * banned case the listener gets neither success() nor failure(); only the dialog or a toast
     * appears.
     */
    @Deprecated(message = "1.0.3版本开始，检测移入到聊天内部页面内部进行")
    fun filterAction(chatId: String, listener: OnFilterResultListener, isShowDialog: Boolean = true) {
        //判断当前是否有登录
        if (!UserUtil.isLoginToDialog()) {
            listener.failure()
        } else {
            UserApi.instance.checkUserBanned(chatId)
                    .`as`(RxUtil.bindLifecycle())
                    .subscribe(object : HttpObserver<CheckBannedVo?>() {
                        override fun onError(e: HttpErrorException?) {
                            openChat(chatId, listener)
                        }

                        override fun onSuccess(t: CheckBannedVo?) {
                            // Only banned == 1 stops the chain; a null result or any other value
                            // goes on to openChat.
                            if (t?.banned == 1) {
                                if (isShowDialog) {
                                    // Dismisses any earlier prompt before building a new one so
                                    // two ban dialogs never stack.
                                    delFriendTipsDialog?.dismissAllowingStateLoss()
                                    delFriendTipsDialog =
                                            TipsDialog.Builder()
                                                    .setGravity(Gravity.CENTER)
                                                    .setTitle(LngStringUtil.getLngStr(R.string.str_other_user_banned))
                                                    .setTips(LngStringUtil.getLngStr(R.string.delete_this_friend))
                                                    .addBtn(LngStringUtil.getLngStr(R.string.cancel))
                                                    .addBtn(LngStringUtil.getLngStr(R.string.delete))
                                                    .create(ActivityManager.instance.topActivity as AppCompatActivity)
                                                    .setOnBtnClickListener {
                                                        // Button indexes follow the addBtn order, so 1 is
                                                        // the delete button and 0 (cancel) only closes the
                                                        // dialog.
                                                        if (it == 1) {
                                                            deleteFriend(chatId)
                                                        }
                                                        delFriendTipsDialog = null
                                                    }
                                } else {
                                    ToastUtil.showMsg(R.string.str_other_user_banned)
                                }
                            } else {
                                openChat(chatId, listener)
                            }
                        }
                    })

        }
    }

    /**
     * chatId must be numeric, because toLong() throws on any other text. Success posts a
     * DeleteFriend event so subscribers can drop the friend.
     */
    private fun deleteFriend(chatId: String) {
        ChatApi.instance.friendDel(chatId.toLong())
                .`as`(RxUtil.bindLifecycle())
                .subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                    override fun onSuccess(t: Any?) {
                        ToastUtil.showMsg(R.string.delete_friend_success)
                        EventBus.getDefault()
                                .post(ChatFriendPageFragment.DeleteFriend(chatId.toLong()))
                    }

                    override fun onError(e: HttpErrorException?) {
                        // subCode 4 is handled like success, with its own toast and the same
                        // DeleteFriend event; any other error produces no message.
                        if (e?.subCode == 4) {
                            ToastUtil.showMsg(R.string.delete_success)
                            EventBus.getDefault()
                                    .post(ChatFriendPageFragment.DeleteFriend(chatId.toLong()))
                        }
                    }
                })
    }

    /**
     * Checks run in order and the first match ends them. Wealth level 3 or more passes, then
     * verified status exactly 2 passes. Otherwise the last 20 one-to-one messages are fetched; for
     * example, level 2 with status 1 reaches the history lookup.
     */
    private fun openChat(chatId: String, listener: OnFilterResultListener) {
        //判断等级是否是3级或者3级以上
        //判断认证状态
        //使用TIM判断是否发送过
        if (UserUtil.getWealthLevel() >= 3) {
            listener.success()
        } else if (UserUtil.getUserVerifiedStatus() == 2) {
            listener.success()
        } else {
            // The chat id passes through ChatUtil.transDebugUserAccount before it is used as the
            // IM account for the history query.
            val clientAccount = ChatUtil.transDebugUserAccount(chatId)

            V2TIMManager.getMessageManager()
                    .getC2CHistoryMessageList(clientAccount,
                            20,
                            null,
                            object : V2TIMValueCallback<List<V2TIMMessage>> {
                                override fun onSuccess(t: List<V2TIMMessage>?) {
                                    checkIsGreetMessage(t, listener)
                                }

                                // A failed history query does not fail the filter; it falls back
                                // to the verifyGuild check.
                                override fun onError(code: Int, desc: String?) {
                                    checkUnion(listener)
                                }
                            })
        }
    }

    /**
     * Scans messages in list order and succeeds on the first image or audio message, text not
     * starting with the localized friend_greet string, or custom message whose c_type is
     * customGiftChat. For example, two texts that both begin with the greeting match nothing and
     * fall through to checkUnion, as does a null or empty list.
     */
    private fun checkIsGreetMessage(v2TIMMessages: List<V2TIMMessage>?, listener: OnFilterResultListener) {
        if (!v2TIMMessages.isNullOrEmpty()) {
            val msgList = MessageInfoUtil.TIMMessages2MessageInfos(v2TIMMessages, false)
            msgList.forEach {
                //图片消息(32)、语音消息(48)
                if (it.msgType == MessageInfo.MSG_TYPE_IMAGE || it.msgType == MessageInfo.MSG_TYPE_AUDIO) {
                    listener.success()
                    // forEach is inline, so this return leaves checkIsGreetMessage itself, which
                    // is what keeps checkUnion below from also running after success().
                    return
                }
                //文本消息
                if (it.msgType == MessageInfo.MSG_TYPE_TEXT) {
                    // The prefix is compared with the string for the current app language, taken
                    // from the message's extra via toString().
                    if (!it.extra.toString().startsWith(LngStringUtil.getLngStr(R.string.friend_greet))) {
                        listener.success()
                        return
                    }
                }
                //自定义消息
                if (it.msgType == MessageInfo.MSG_TYPE_CUSTOM) {
                    //送礼 送心出现 无限打招呼
                    try {
                        // Decoding errors are caught per message, so a malformed custom payload is
                        // skipped and the scan moves on to the next message.
                        val data = it.timMessage.customElem.data
                        val jsonInfo = String(data)
                        val customMessage: CustomMessage<String> =
                                JSONObject.parseObject(jsonInfo, object : TypeReference<CustomMessage<String>>() {
                                })
                        if (customMessage.c_type == ChatConstant.ChatCustomMessageType.customGiftChat) {
                            listener.success()
                            return
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        checkUnion(listener)
    }

    private fun checkUnion(listener: OnFilterResultListener) {
        // Only a cached true skips the network; a cached false still asks the server again.
        if (checkLocalUnion()) {
            listener.success()
        } else {
            UserApi.instance.verifyGuild()
                    .`as`(RxUtil.bindLifecycle())
                    .subscribe(object : HttpObserver<String?>() {
                        override fun onError(e: HttpErrorException?) {
                            listener.failure()
                        }

                        override fun onSuccess(t: String?) {
                            // A missing isGuildPerson field yields null, which is not 1, so it
                            // counts as a failure. Both outcomes are written to the cache before
                            // the listener is called.
                            if (JSON.parseObject(t)
                                            .getInteger("isGuildPerson") == 1
                            ) {
                                SharedPreUtils.getInstance()
                                        .putBoolean(getUnionKey(), true)
                                listener.success()
                            } else {
                                SharedPreUtils.getInstance()
                                        .putBoolean(getUnionKey(), false)
                                listener.failure()
                            }
                        }
                    })
        }
    }

    private fun checkLocalUnion(): Boolean {
        return SharedPreUtils.getInstance()
                .getBoolean(getUnionKey(), false)
    }

    /**
     * The key includes the user id, so accounts signing in on the same device do not share a
     * cached result.
     */
    private fun getUnionKey() = "unionStatus" + UserUtil.getUserId()

    /**
     * Each filter path calls at most one of these, and the banned-user path in the deprecated
     * overload calls neither.
     */
    interface OnFilterResultListener {

        fun success()

        fun failure()
    }

}
