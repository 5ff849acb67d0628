/*
 * Wraps the Tencent IM V2 SDK for the app. init registers message, conversation and friend
 * listeners, then initialises the SDK and forwards connection events to LiveDataBus and EventBus.
 * Login uses either a signed-in user's stored id and IM password or a visitor account fetched from
 * the server. It then logs into IM with the id passed through ChatUtil.transDebugUserAccount, and
 * group join and exit use the same id mapping. UserUtil holds the shared credentials, which
 * visitor login fills in before calling loginIM. If a group join fails with not-logged-in, a fresh
 * login is started.
 */
package com.live.voice_room.bussness.chat.util

import android.content.Context
import com.privador.library.util.common.LiveDataBus
import com.privador.library.util.common.LogUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.live.voice_room.bussness.chat.ChatConstant
import com.live.voice_room.bussness.chat.listener.ImCallBack
import com.live.voice_room.bussness.chat.listener.ImGroupCallBack
import com.live.voice_room.bussness.chat.listener.ImMessageListener
import com.live.voice_room.bussness.chat.listener.MessageListener
import com.live.voice_room.bussness.chat.manager.ChatConversationManager
import com.live.voice_room.bussness.chat.view.fragment.ChatFriendPageFragment
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.login.data.api.LoginApi
import com.live.voice_room.bussness.login.data.bean.VisitorBean
import com.live.voice_room.event.ConversationChangerBus
import com.live.voice_room.event.ImKickedOffline
import com.live.voice_room.util.UserUtil
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationListener
import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMFriendshipListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMSDKConfig
import com.tencent.imsdk.v2.V2TIMSDKListener
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import org.greenrobot.eventbus.EventBus

object ImHelper {
    // IM SDK app id
    private const val IM_APP_ID = 0

    /**
     * Must run before the login and group methods below, which all go through the same
     * V2TIMManager instance.
     */
    fun init(context: Context) {
        val config = V2TIMSDKConfig()
        // SDK log level 4 (info)
        config.logLevel = 4
        setMessageListener()
        V2TIMManager.getInstance().initSDK(context, IM_APP_ID, config)

        V2TIMManager.getInstance().addIMSDKListener(object : V2TIMSDKListener() {

            override fun onConnectSuccess() {
                super.onConnectSuccess()
                // Signals observers of the "onConnectSuccess" LiveDataBus key by posting the value
                // 0.
                LiveDataBus.getSInstance().with("onConnectSuccess")
                    .setValue(0)
                LogUtil.chat("[onConnectSuccess")
            }

            // Connection failures are only logged; no retry is made and no event is raised here.
            override fun onConnectFailed(code: Int, desc: String?) {
                super.onConnectFailed(code, desc)
                LogUtil.chat("[onConnectFailed]:code=$code, error=$desc")
            }

            override fun onKickedOffline() {
                super.onKickedOffline()
                LogUtil.chat("[onKickedOffline]:userId=" + UserUtil.userId)
                // Broadcast so that subscribers elsewhere can handle the forced logout; nothing
                // here logs in again.
                EventBus.getDefault().post(ImKickedOffline())
            }
        })
    }

    /**
     * Returns true for every status except logged out, so a login still in progress already counts
     * as logged in.
     */
    fun userIsLoginIm(): Boolean {
        // 3: logged out
        return V2TIMManager.getInstance().loginStatus != V2TIMManager.V2TIM_STATUS_LOGOUT
    }

    /**
     * A logged-in user with a positive id logs in directly with the stored IM password. Anyone
     * else goes through visitorLogin; for example, userId 0 takes the visitor path.
     */
    fun userLoginIM() {
        if (UserUtil.isLogin() && UserUtil.userId > 0) {
            loginIM(UserUtil.userId.toString(), UserUtil.imPassword, null)
        } else {
            visitorLogin(null)
        }
    }

    /**
     * If an IM password and a positive id are already stored, these are reused and the method
     * returns. The callback is used only when the visitor request fails.
     */
    fun visitorLogin(callback: ImCallBack?) {
        if (UserUtil.imPassword.isNotEmpty() && UserUtil.userId > 0) {
            loginIM(UserUtil.userId.toString(), UserUtil.imPassword, null)
            return
        }
        LoginApi.getInstance().loginVisitor().subscribe(object : HttpObserver<VisitorBean>() {
            override fun onError(e: HttpErrorException?) {
                callback?.onError(e!!.code, e.message)
            }

            // The visitor credentials are stored in UserUtil first, so a later userLoginIM or
            // visitorLogin reuses them without another request.
            override fun onSuccess(data: VisitorBean) {
                UserUtil.imPassword = data.imPassword
                UserUtil.nickname = data.nickname
                UserUtil.userId = data.userId

                loginIM(data.userId.toString(), data.imPassword, null)
            }
        })
    }

    /**
     * userSign is the IM password. The id is mapped through transDebugUserAccount, so under the
     * common debug type user 42 logs in as test42.
     */
    fun loginIM(userId: String, userSign: String, callback: ImCallBack?) {
        V2TIMManager.getInstance().login(ChatUtil.transDebugUserAccount(userId), userSign, object : V2TIMCallback {
            override fun onSuccess() {
                LogUtil.chat("[loginIM]:imID=" + ChatUtil.transDebugUserAccount(userId) + ";loginResult=success,errorMsg=null")
                // Login returns no data, so success passes a bare Any().
                callback?.onSuccess(Any())
            }

            override fun onError(code: Int, desc: String?) {
                LogUtil.chat("[loginIM]:imID=" + ChatUtil.transDebugUserAccount(userId) + ";loginResult=error,errorCode=" + code + ",errorMsg=" + desc)
                callback?.onError(code, desc)
            }
        })
    }
    /**
     * Pushes the nickname and avatar held in UserUtil to the IM profile. The outcome is only
     * logged, so this is meant to run after a successful login.
     */
    fun modifySelfProfile() {
        val info = V2TIMUserFullInfo()
        info.nickname = UserUtil.nickname
        info.faceUrl = UserUtil.headImg
        V2TIMManager.getInstance().setSelfInfo(info, object : V2TIMCallback {
            override fun onSuccess() {
                LogUtil.chat("[modifySelfProfile]:onSuccess()")
            }

            override fun onError(code: Int, desc: String) {
                LogUtil.chat("[modifySelfProfile]:onError(" + code + ", " + desc + ")")
            }
        })
    }

    /**
     * Registers four listeners: a simple message listener, an advanced message listener, a
     * conversation listener and a friendship listener. Only init calls it.
     */
    private fun setMessageListener() {
        V2TIMManager.getInstance().addSimpleMsgListener(MessageListener())
        V2TIMManager.getMessageManager().addAdvancedMsgListener(ImMessageListener())
        V2TIMManager.getConversationManager().addConversationListener(object : V2TIMConversationListener() {
            override fun onNewConversation(conversationList: MutableList<V2TIMConversation>?) {
                super.onNewConversation(conversationList)
                conversationList.let {
                    // isAllGroup stays true unless some conversation has a userID, meaning it is
                    // one-to-one. A batch made only of group conversations is ignored. For
                    // example, a batch of two group conversations and one C2C conversation is
                    // forwarded.
                    var isAllGroup: Boolean = true
                    for (item in it!!) {
                        if (item.userID != null) {
                            isAllGroup = false
                        }
                    }
                    if (!isAllGroup) {
                        EventBus.getDefault().post(ConversationChangerBus(it))
                        // While the user is in a live room, unread counts are also recomputed
                        // through ChatConversationManager.
                        if (LiveRoomManager.getInstance().isLiveRoom()) {
                            ChatConversationManager.getInstance().getAllUnreadMessage()
                        }
                    }
                }
            }

            // Applies the same one-to-one filter as onNewConversation, here to changed
            // conversations.
            override fun onConversationChanged(conversationList: MutableList<V2TIMConversation>) {
                conversationList.let {
                    var isAllGroup: Boolean = true
                    for (item in it) {
                        if (item?.userID != null) {
                            isAllGroup = false
                        }
                    }
                    if (!isAllGroup) {
                        EventBus.getDefault().post(ConversationChangerBus(conversationList))
                        if (LiveRoomManager.getInstance().isLiveRoom()) {
                            ChatConversationManager.getInstance().getAllUnreadMessage()
                        }
                    }
                }
            }
        })
        V2TIMManager.getFriendshipManager()
            .addFriendListener(object : V2TIMFriendshipListener() {
                // Forwards newly added friends to subscribers through
                // ChatFriendPageFragment.AddFriendEvent; users may be null.
                override fun onFriendListAdded(users: MutableList<V2TIMFriendInfo>?) {
                    super.onFriendListAdded(users)
                    LogUtil.chat("有好友添加消息：" + users?.size)
                    EventBus.getDefault()
                        .post(ChatFriendPageFragment.AddFriendEvent(users))
                }
            })
    }

    /**
     * Unlike the other helpers, this one requires a non-null callback.
     */
    fun logoutIM(callback: ImCallBack) {
        V2TIMManager.getInstance().logout(object : V2TIMCallback {
            override fun onSuccess() {
                callback.onSuccess(Any())
            }

            override fun onError(code: Int, desc: String) {
                callback.onError(code, desc)
            }
        })
    }

    /**
     * Group ids go through the same debug mapping as user ids, so room 7 becomes group test7 under
     * the common debug type.
     */
    fun joinGroup(roomId: String, callback: ImGroupCallBack?) {
        V2TIMManager.getInstance().joinGroup(ChatUtil.transDebugUserAccount(roomId), null, object : V2TIMCallback {
            override fun onSuccess() {
                LogUtil.chat("[joinGroup]:imID=" + V2TIMManager.getInstance().loginUser + ";groupID=" + ChatUtil.transDebugUserAccount(roomId) + ";joinResult=" + "success,errorMsg=null")
                callback?.onSuccess(Any())
                callback?.onFinish(true)
            }

            override fun onError(code: Int, desc: String) {
                LogUtil.chat("[joinGroup]:imID=" + V2TIMManager.getInstance().loginUser + ";groupID=" + ChatUtil.transDebugUserAccount(roomId) + ";joinResult=" + "error,errorMsg=" + desc)
                // A not-logged-in failure starts userLoginIM, but the join itself is not retried,
                // so callers still receive onError and onFinish(false).
                if (code == ChatConstant.MessageFailureCode.NotLogin) {
                    userLoginIM()
                }
                // onFinish fires after onSuccess or onError and carries the outcome, so callers
                // can clean up in one place.
                callback?.onError(code, desc)
                callback?.onFinish(false)
            }
        })
    }

    /**
     * Mirrors joinGroup, but has no login recovery and no onFinish call.
     */
    fun exitGroup(roomId: String, callback: ImCallBack?) {
        V2TIMManager.getInstance().quitGroup(ChatUtil.transDebugUserAccount(roomId), object : V2TIMCallback {
            override fun onSuccess() {
                LogUtil.chat("[exitGroup]:imID=" + V2TIMManager.getInstance().loginUser + ";groupID=" + ChatUtil.transDebugUserAccount(roomId) + ";exitResult=success,errorMsg=null")
                callback?.onSuccess(Any())
            }

            override fun onError(code: Int, desc: String) {
                LogUtil.chat("[exitGroup]:imID=" + V2TIMManager.getInstance().loginUser + ";groupID=" + ChatUtil.transDebugUserAccount(roomId) + ";exitResult=error,errorMsg=" + desc)
                callback?.onError(code, desc)
            }
        })
    }

    /**
     * Marks the C2C messages with userId as read. Unlike login and the group methods, the id is
     * not passed through transDebugUserAccount, so callers must supply the IM-side id. Success
     * reports an empty string.
     */
    fun setMessageRead(userId: String, callback: ImCallBack?) {
        V2TIMManager.getMessageManager().markC2CMessageAsRead(userId, object : V2TIMCallback {
            override fun onSuccess() {
                callback?.onSuccess("")
            }

            override fun onError(code: Int, desc: String) {
                callback?.onError(code, desc)
            }
        })
    }
}
