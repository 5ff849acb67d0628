/*
 * Wraps the Tencent IM V2TIM SDK's send calls for group and one-to-one chat, so callers get
 * results through the app's ImCallBack rather than SDK callbacks. Each method sends immediately
 * through the SDK singleton and reports the outcome asynchronously. Most methods route the target
 * id through ChatUtil.transDebugUserAccount first, and several write a LogUtil.chat line tagged
 * with the current login user before notifying the caller. Callbacks differ in what they hand
 * back: the group and custom C2C sends pass a bare Any(), while the two C2C methods taking a
 * String message or a V2TIMMessage forward the SDK's message object. The object holds no state of
 * its own.
 */
package com.live.voice_room.bussness.chat.util

import com.privador.library.util.common.LogUtil
import com.live.voice_room.bussness.chat.listener.ImCallBack
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSendCallback
import com.tencent.imsdk.v2.V2TIMValueCallback

object MessageHelper {

    /**
     * 发送群组文本消息
     */
    fun sendGroupTextMessage(
        value: String,
        groupId: String,
        callback: ImCallBack?
    ) {
        // Sends at normal priority, and the result arrives later on the SDK callback, so this
        // method returns before the send completes.
        V2TIMManager.getInstance().sendGroupTextMessage(
            value,
            ChatUtil.transDebugUserAccount(groupId),
            V2TIMMessage.V2TIM_PRIORITY_NORMAL,
            object : V2TIMValueCallback<V2TIMMessage> {
                override fun onSuccess(v2TIMMessage: V2TIMMessage?) {
                    // loginUser is read when the callback fires, not when the send was started.
                    LogUtil.chat("[sendIMmsg]:imID=${V2TIMManager.getInstance().loginUser};sendMsg=${value};sendResult=success,errorMsg=null;msgID=${v2TIMMessage?.msgID}")
                    // Success hands the caller a fresh Any(), so the sent message and its msgID
                    // are only visible in the log.
                    callback?.onSuccess(Any())
                }

                override fun onError(code: Int, desc: String?) {
                    // No message object exists on failure, so the log records a fixed msgID of 0
                    // alongside the SDK's error description.
                    LogUtil.chat("[sendIMmsg]:imID=${V2TIMManager.getInstance().loginUser};sendMsg=${value};sendResult=error,errorMsg=${desc};msgID=0")
                    callback?.onError(code, desc)
                }
            })
    }

    /**
     * 发送群组自定义消息
     */
    fun sendGroupCustomMessage(
        value: ByteArray,
        groupId: String,
        callback: ImCallBack?,
        isLog: Boolean = true
    ) {
        // isLog only suppresses the log lines; the caller's callback is notified either way.
        V2TIMManager.getInstance().sendGroupCustomMessage(
            value,
            ChatUtil.transDebugUserAccount(groupId),
            V2TIMMessage.V2TIM_PRIORITY_NORMAL,
            object : V2TIMValueCallback<V2TIMMessage> {
                override fun onSuccess(v2TIMMessage: V2TIMMessage?) {
                    // The payload bytes are decoded with String(ByteArray), which uses the
                    // platform default charset, and the whole payload goes into the log.
                    if (isLog) LogUtil.chat("[sendIMmsg]:imID=${V2TIMManager.getInstance().loginUser};sendMsg=${String(value)};sendResult=success,errorMsg=null;msgID=${v2TIMMessage?.msgID}")
                    callback?.onSuccess(Any())
                }

                override fun onError(code: Int, desc: String?) {
                    if (isLog) LogUtil.chat("[sendIMmsg]:imID=${V2TIMManager.getInstance().loginUser};sendMsg=${String(value)};sendResult=error,errorMsg=${desc};msgID=0")
                    callback?.onError(code, desc)
                }
            })
    }

    /**
     * 发送C2C的自定义消息
     */
    fun sendC2CMessage(
        value: ByteArray,
        userId: String,
        callback: ImCallBack?
    ) {

        // This overload writes no log line on success or failure, and success again hands back
        // only Any().
        V2TIMManager.getInstance().sendC2CCustomMessage(value,
            ChatUtil.transDebugUserAccount(userId),
            object : V2TIMValueCallback<V2TIMMessage> {
                override fun onSuccess(v2TIMMessage: V2TIMMessage?) {
                    callback?.onSuccess(Any())
                }

                override fun onError(code: Int, desc: String?) {
                    callback?.onError(code, desc)
                }
            })
    }

    /**
     * The userId goes to the SDK unchanged, without transDebugUserAccount, and success forwards
     * the SDK's message, which may be null.
     */
    fun sendC2CTextMessage(msg: String, userId: String, callback: ImCallBack) {
        V2TIMManager.getInstance().sendC2CTextMessage(msg, userId, object :
            V2TIMValueCallback<V2TIMMessage> {
            override fun onSuccess(v2TIMMessage: V2TIMMessage?) {
                callback.onSuccess(v2TIMMessage)
            }

            override fun onError(code: Int, desc: String?) {
                callback.onError(code, desc)
            }
        })
    }

    //发送C2C的消息
    fun sendC2CMessage(v2TIMMessage: V2TIMMessage, userId: String, callback: ImCallBack) {
        // The arguments are receiver id, null group id (so the send is one-to-one), default
        // priority, onlineUserOnly false and no offline push info.
        V2TIMManager.getMessageManager()
            .sendMessage(
                v2TIMMessage,
                ChatUtil.transDebugUserAccount(userId),
                null,
                V2TIMMessage.V2TIM_PRIORITY_DEFAULT,
                false,
                null,
                object : V2TIMSendCallback<V2TIMMessage?> {
                    // Upload progress, such as for images or sound, is ignored.
                    override fun onProgress(progress: Int) {}
                    override fun onError(code: Int, desc: String) {
                        LogUtil.chat("[sendIMmsg]:imID=${V2TIMManager.getInstance().loginUser};sendMsg=;sendResult=" + "error" + ",errorMsg=" + desc + ";code=" + code + ";msgID=0,flag=私聊")
                        callback.onError(code, desc)
                    }

                    override fun onSuccess(v2TIMMessage: V2TIMMessage?) {
                        // The log label is chosen by element type; a null message yields a null
                        // elemType and falls through to the else branch.
                        when (v2TIMMessage?.elemType) {
                            V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE -> {
                                LogUtil.chat("[sendIMmsg]:imID=${V2TIMManager.getInstance().loginUser};sendMsg=[图片];sendResult=" + "success" + ",errorMsg=null;msgID=" + v2TIMMessage.msgID + ",flag=私聊")
                            }

                            V2TIMMessage.V2TIM_ELEM_TYPE_SOUND -> {
                                LogUtil.chat("[sendIMmsg]:imID=${V2TIMManager.getInstance().loginUser};sendMsg=[语音];sendResult=" + "success" + ",errorMsg=null;msgID=" + v2TIMMessage?.msgID + ",flag=私聊")
                            }

                            else -> {
                                // Text is tried before custom data; a message with neither writes
                                // no success log line.
                                v2TIMMessage?.textElem?.let {
                                    LogUtil.chat("[sendIMmsg]:imID=${V2TIMManager.getInstance().loginUser};sendMsg=" + it.text + ";sendResult=" + "success" + ",errorMsg=null;msgID=" + v2TIMMessage.msgID + ",flag=私聊")
                                } ?: run {
                                    if (v2TIMMessage?.customElem != null) {
                                        LogUtil.chat("[sendIMmsg]:imID=${V2TIMManager.getInstance().loginUser};sendMsg=" + v2TIMMessage.customElem?.data?.let { String(it) } + ";sendResult=" + "success" + ",errorMsg=null;msgID=" + v2TIMMessage.msgID + ",flag=私聊")
                                    }
                                }
                            }
                        }
                        // The caller is notified after any logging, whatever the element type.
                        callback.onSuccess(v2TIMMessage)
                    }
                })
    }
}
