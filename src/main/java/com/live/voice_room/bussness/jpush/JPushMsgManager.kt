/*
 * Turns push-notification payloads and banner links into navigation, and keeps the push alias and
 * tag in shared preferences. A notification tap goes through onClickNotifyMsg. It parses the
 * extras JSON, copies a web URL, chat partner or room id into jpush_* extras and restarts the app
 * at SplashActivity. jPushMsgAndBannerHandle later reads those same extras, or a linkUrl with a
 * transferType. It either forwards them unchanged to MainActivity when isGoMainAct is set, or
 * opens the matching web page, browser, live room, user page, chat or recharge screen. The alias
 * and tag checks compare the stored values with the values computed now.
 */
package com.live.voice_room.bussness.jpush

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.privador.library.ActivityManager
import com.privador.library.ui.common.H5Activity
import com.privador.library.util.common.SharedPreUtils
import com.live.voice_room.bussness.chat.util.ImHelper
import com.live.voice_room.bussness.chat.view.activity.ChatNewActivity
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.login.activity.LoginMainActivity
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.main.view.activity.SplashActivity
import com.live.voice_room.util.UserUtil

/**
 * 极光推送
 */
object JPushMsgManager {

    private var jpushSequence = 1


    /********************************************************** 通知栏  */
    private const val KEY_SP_ALIA = "jpush_alia"

    /**
     * Fixed tag value that hasSetJPushTag compares against the stored tag.
     */
    private val jPushTag: String
        get() = "testvvshow"

    /**
     * Empty when logged out, so a logged-out state never matches a non-empty stored alias.
     */
    private val jPushAlia: String
        get() = if (UserUtil.isLogin()) {
            "test" + UserUtil.getUserId()
        } else ""

    fun setJPushTag() {
        if (!JPushMsgManager.hasSetJPushTag()) {
            return
        }
    }

    fun setJPushAlias() {
        if (!UserUtil.isLogin()) return
        if (!JPushMsgManager.hasSetJPusAlia()) {
            return
        }

    }

    fun saveJPushAliaSp(alia: String) {
        SharedPreUtils.getInstance().putString(KEY_SP_ALIA, alia)
    }

    fun saveJPushTagSp(tag: String) {
        SharedPreUtils.getInstance().putString(KEY_SP_TAG, tag)
    }

    /**
     * True when no alias is stored yet or the stored one differs from the current jPushAlia, e.g.
     * stored "test5" while user 7 is logged in gives true.
     */
    private fun hasSetJPusAlia(): Boolean {
        val spAlia = JPushMsgManager.jPushAliaSp
        return TextUtils.isEmpty(spAlia) || JPushMsgManager.jPushAlia != spAlia
    }

    /**
     * Same rule for the tag: true when nothing is stored or the stored tag differs from jPushTag.
     */
    private fun hasSetJPushTag(): Boolean {
        val spTag = jPushTagSp
        return TextUtils.isEmpty(spTag) || JPushMsgManager.jPushTag != spTag
    }

    private val jPushAliaSp: String
        get() = SharedPreUtils.getInstance().getString(KEY_SP_ALIA)

    private const val KEY_SP_TAG = "jpush_tag"
    private val jPushTagSp: String
        get() = SharedPreUtils.getInstance().getString(KEY_SP_TAG)

    /**
     * 清除本地保存的别名
     */
    fun deleteAliasAndClearNotification() {
        // Storing an empty string makes hasSetJPusAlia report true on the next check, so the alias
        // counts as unset again.
        saveJPushAliaSp("")

    }


    fun onClickNotifyMsg(context: Context?, notificationExtras: String) {
        if (context == null) return
        // The tracked top activity is used when there is one; otherwise the passed context serves
        // both as the Intent source and for startActivity.
        val topAct: Activity? =

            if (ActivityManager.Companion.getInstance().topActivity == null) null else ActivityManager.Companion.getInstance().topActivity
        val i = Intent(topAct ?: context, SplashActivity :: class.java)
        val bundle = Bundle()
        // Malformed or empty extras give null, which leaves linkUrl empty, so SplashActivity
        // starts with no jpush_* extras.
        val jsonObj = try {
            JSON.parseObject(notificationExtras)
        } catch (e: Exception) {
            null
        }
        val linkUrl = jsonObj?.getString("linkUrl") ?: ""
        if (!TextUtils.isEmpty(linkUrl)) {
            var h5Url = linkUrl
            // The literal userid=* or userId=* placeholder is replaced with the current user id,
            // e.g. ...?userid=* becomes ...?userid=1024. Both spellings are checked separately
            // because replace is case-sensitive.
            if (linkUrl.contains("userid=*")) h5Url = linkUrl.replace(
                "userid=*",
                "userid=" + UserUtil.getUserId()
            )
            if (h5Url.contains("userId=*")) h5Url = h5Url.replace(
                "userId=*",
                "userId=" + UserUtil.getUserId()
            )
            // The http test uses the substituted URL, while the scheme checks below use the raw
            // linkUrl. contains also matches http anywhere in the string, including https.
            if (h5Url.contains("http")) {
                bundle.putString("jpush_h5url", h5Url)
            } else if (linkUrl.startsWith("hihi:enteruserimmsg")) {
                // The user id is whatever follows the last '=', e.g. hihi:enteruserimmsg?userid=88
                // gives 88.
                val userId = linkUrl.substring(linkUrl.lastIndexOf("=") + 1)
                if (TextUtils.isEmpty(userId).not()) {
                    val userNickname = jsonObj?.getString("sendNickname")
                     bundle.putString("jpush_userId", userId)
                    bundle.putString("jpush_nickName", userNickname)
                }
            } else if (linkUrl.startsWith("hihi:enterRoom") ){
                // Same last-'=' rule, but the id is stored only if it parses as a positive Long.
                // So hihi:enterRoom?roomid=208064 stores 208064, while roomid=abc or roomid=0
                // stores nothing.
                var roomId = linkUrl.substring(linkUrl.lastIndexOf("=") + 1)
                if (TextUtils.isEmpty(roomId)
                        .not()) {
                    try {
                        if (roomId.toLong() > 0L) bundle.putString(
                            "jpush_roomId",
                            roomId
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        i.putExtras(bundle)
        // NEW_TASK is needed when starting from a non-activity context, and CLEAR_TOP drops
        // activities above an existing SplashActivity in its task.
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        (topAct ?: context).startActivity(i)
    }
    /**
     *  @param isGoMainAct 处理极光未启动程序  或者 未回到程序主页
     * */
    fun jPushMsgAndBannerHandle(
        mContext: Context?,
        intent: Intent,
        isGoMainAct:Boolean = false,
        isGoLiveAct:Boolean = false,
        linkURL: String = "",
        transferTYPE: Int = 0
    ) {
        // Intent values win over the parameters: linkUrl comes from the intent unless empty, and
        // transferType from the intent unless it is 0. Branches are tried in a fixed order
        // (linkUrl, jpush_h5url, jpush_roomId, jpush_userId, then the recharge flag), and only the
        // first non-empty one is acted on.
        if (mContext == null) return
        var jPushUserId = intent.getStringExtra("jpush_userId") ?: ""
        var jPushNickname = intent.getStringExtra("jpush_nickName") ?: ""
        var jPushRoomId = intent.getStringExtra("jpush_roomId") ?: ""
        var jPushH5Url = intent.getStringExtra("jpush_h5url") ?: ""
        var to_recharge_masonry = intent.getStringExtra("to_recharge_masonry_new_activity") ?: ""
        var linkUrl = if (TextUtils.isEmpty(intent.getStringExtra("linkUrl"))) linkURL else (intent.getStringExtra("linkUrl") ?: "")
        var transferType = if (intent.getIntExtra("transferType", 0) == 0) transferTYPE else intent.getIntExtra("transferType", 0)
        if (!TextUtils.isEmpty(linkUrl)) {
            // With isGoMainAct, every branch repackages its own key into a Bundle for MainActivity
            // and returns without navigating further.
            if (isGoMainAct){
                val bundle = Bundle()
                bundle.putString("linkUrl", linkUrl)
                bundle.putInt("transferType", transferType)
                MainActivity.start(mContext,bundle)
                return
            }
            //2-外链 1-H5 3-事件
            when (transferType) {
                1 -> {
                    if (UserUtil.isLogin()) {
                        // Placeholder substitution happens only for a logged-in user; otherwise
                        // userid=* stays in the URL that is opened.
                        if (linkUrl.contains("userid=*")) linkUrl =
                            linkUrl.replace("userid=*", "userid=" + UserUtil.getUserId())
                        if (linkUrl.contains("userId=*")) linkUrl =
                            linkUrl.replace("userId=*", "userId=" + UserUtil.getUserId())
                    }
                    H5Activity.start(mContext, linkUrl)
                }
                2 -> {
                    // Non-http links are ignored, so ACTION_VIEW is only fired for web URLs.
                    if (linkUrl.startsWith("http")) {
                        mContext.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(linkUrl)
                            )
                        )
                    }
                }
                3 -> {
                    if (linkUrl.startsWith("hihi:enterRoom")) {
                        var interRoomId = 0L
                        var acType: Int = 0
                        try {
                            var roomFlag: String? = null
                            //  hihi:enterRoom?roomid=208064&ac=adLove
                            if (linkUrl.contains("&ac=")) {
                                // Example: hihi:enterRoom?roomid=208064&ac=adLove takes 208064
                                // between the first '=' and the last &ac=. It takes adLove after
                                // that, since the +4 skips the four characters of &ac=, and this
                                // selects ActionOpenLove.
                                interRoomId =
                                    linkUrl.substring(
                                        linkUrl.indexOf("=") + 1,
                                        linkUrl.lastIndexOf("&ac=")
                                    ).toLong()
                                roomFlag = linkUrl.substring(linkUrl.lastIndexOf("&ac=") + 4)
                            } else {
                                // Without &ac=, everything after the first '=' is the room id and
                                // no action flag is set.
                                interRoomId =
                                    linkUrl.substring(linkUrl.indexOf("=") + 1).toLong()
                                roomFlag = null
                            }
                            // An unknown or null flag keeps acType at 0.
                            when (roomFlag) {
                                "longhu" -> acType = LiveStartConfigBuilder.ActionOpenLucky

                                "jinli" -> acType = LiveStartConfigBuilder.ActionOpenKoi

                                "adLove" -> acType = LiveStartConfigBuilder.ActionOpenLove

                                "htMoon" -> acType = LiveStartConfigBuilder.ActionOpenKoiForMooth
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // A parse failure leaves interRoomId at 0, so the method returns without
                        // entering. It also returns when a live room is already active.
                        if (interRoomId == 0L || interRoomId == -1L)return
                        if (LiveRoomManager.Companion.getInstance().isLiveRoom) return
                        var mLiveStartData = LiveStartConfigBuilder()
                        mLiveStartData.setRoomId(interRoomId)
                        mLiveStartData.setAction(acType)
                        LiveStartHelperNew.enterLiveActivity(mContext, mLiveStartData)
                    } else if (linkUrl.startsWith("http")) {

                        if (UserUtil.isLogin()) {
                            if (linkUrl.contains("userid=*")) linkUrl =
                                linkUrl.replace("userid=*", "userid=" + UserUtil.getUserId())
                            if (linkUrl.contains("userId=*")) linkUrl =
                                linkUrl.replace("userId=*", "userId=" + UserUtil.getUserId())
                        }
                        H5Activity.start(mContext, linkUrl)
                    }
                    else if (linkUrl.startsWith("hihi:enterUser")) {
                        // A false result from isLoginToDialog stops before any parsing or
                        // navigation.
                        if (!UserUtil.isLoginToDialog()) {
                            return
                        }
                        val userIdStr: String? =
                            linkUrl.substring(linkUrl.indexOf("=") + 1)
                        try {
                            // A non-numeric id after the first '=' throws and is only logged, so
                            // no page opens.
                            val userId = userIdStr!!.toLong()
                            UserMainActivity.start(mContext, userId)
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        } else if (!TextUtils.isEmpty(jPushH5Url)) {

            if (isGoMainAct){
                val bundle = Bundle()
                bundle.putString("jpush_h5url", jPushH5Url)
                MainActivity.start(mContext,bundle)
                return
            }
            H5Activity.start(mContext, jPushH5Url)
        } else if (!TextUtils.isEmpty(jPushRoomId)) {
            if (isGoMainAct){
                val bundle = Bundle()
                bundle.putString("jpush_roomId", jPushRoomId)
                MainActivity.start(mContext,bundle)
                return
            }
            // Without isGoLiveAct, a room id alone causes no navigation.
            if (isGoLiveAct.not())return
            // IM login is ensured before entering the room, as it is before opening chat below.
            isLoginIm()
            var jPushRoomIdLong = 0L
            try {
                jPushRoomIdLong = jPushRoomId.toLong()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            var mLiveStartData = LiveStartConfigBuilder()
            mLiveStartData.setRoomId(jPushRoomIdLong)
            LiveStartHelperNew.enterLiveActivity(mContext, mLiveStartData)
        } else if (!TextUtils.isEmpty(jPushUserId)) {
            if (isGoMainAct){
                val bundle = Bundle()
                bundle.putString("jpush_userId", jPushUserId)
                bundle.putString("jpush_nickName", jPushNickname)
                MainActivity.start(mContext,bundle)
                return
            }
            isLoginIm()
            ChatNewActivity.start(
                mContext,
                jPushUserId,
                jPushNickname
            )
        } else if (!TextUtils.isEmpty(to_recharge_masonry)) {
            if (isGoMainAct){
                val bundle = Bundle()
                bundle.putString("to_recharge_masonry_new_activity", to_recharge_masonry)
                MainActivity.start(mContext,bundle)
                return
            }
            // Logged-out users are sent to the login screen instead of recharge.
            if (UserUtil.isLogin()) {
                RechargeMasonryNewActivity.openAct(mContext)
            } else {
                LoginMainActivity.start(mContext)
            }
        }else{
            // With no payload at all, MainActivity opens only when isGoMainAct asks for it.
            if (isGoMainAct) MainActivity.start(mContext)
        }
    }

    /**
     * 未登录IM时登录IM
     */
    private fun isLoginIm() {
        // Triggers IM login only when ImHelper reports the user is not logged in, so repeated
        // calls do not log in again.
        if (ImHelper.userIsLoginIm().not()){
            ImHelper.userLoginIM()
        }
    }

}
