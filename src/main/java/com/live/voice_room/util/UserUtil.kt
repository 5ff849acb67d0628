/*
 * Keeps the signed-in user's profile and many per-device or per-user flags in the key-value store
 * behind SharedPreUtils, with one in-memory UserInfo copy in userInfo. Login goes through
 * loginSuccess, which calls saveUserInfo to write the profile keys and then sets the push alias.
 * logoutSuccess resets most of the same keys to defaults, clears the memory copy and signs out of
 * IM. isLogin reads id, token and a register-login process flag back from storage on every call.
 * Several keys embed getUserId() in their name, so they split per user and point at a different
 * entry once the stored id changes.
 */
package com.live.voice_room.util

import android.content.Context
import android.text.TextUtils
import com.privador.library.ActivityManager
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.SharedPreUtils
import com.live.voice_room.bussness.chat.listener.ImCallBack
import com.live.voice_room.bussness.chat.util.ImHelper
import com.live.voice_room.bussness.jpush.JPushMsgManager
import com.live.voice_room.bussness.live.data.bean.EventBusVo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.login.activity.LoginMainActivity
import com.live.voice_room.bussness.login.dialog.ToLoginDialog
import com.live.voice_room.bussness.user.userInfo.data.bean.HeadimgInfo
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import java.util.UUID
import org.greenrobot.eventbus.EventBus

/**
 * 用户信息工具类
 *
 */
object UserUtil {

    /**
     * Set only by saveUserInfo and cleared by logoutSuccess inside this object; nothing here fills
     * it from storage, and getUserInfo builds a separate instance from the stored keys instead.
     */
    @get:JvmName("userInfoValue")
    var userInfo: UserInfo? = null

    /**
     * 用户是否登录
     */
    @get:JvmName("isLoginValue") val isLogin: Boolean get() = isLogin()
    fun isLogin(): Boolean {
        // All three must hold: a stored id above 0, a non-empty token, and the process flag. The
        // flag reads true when never written. logoutSuccess writes it false, and neither
        // saveUserInfo nor loginSuccess sets it back, so after a logout a new id and token alone
        // keep this false until the flag is set true again.
        return (getUserId() > 0 && !TextUtils.isEmpty(getToken()))
            //是否完成注册、登录流程的状态,用户没有完成流程，不能算登录
            && isCompleteRegisterLoginProcessState()
    }

    /**
     * 是否登录
     */
    fun isLoginToActivity(): Boolean {
        // The dialog is shown only when logged out and some activity is on top; the result is
        // returned either way so the caller can stop its action.
        val isLogin = isLogin()
        if (!isLogin && ActivityManager.getInstance().topActivity != null) {
            ToLoginDialog.show(ActivityManager.getInstance().topActivity as Context)
        }
        return isLogin
    }

    /**
     * Same check and dialog as isLoginToActivity; reading the property form from Java or Kotlin
     * can also pop the dialog.
     */
    @get:JvmName("isLoginToDialogValue") val isLoginToDialog: Boolean get() = isLoginToDialog()
    fun isLoginToDialog(): Boolean {
        val isLogin = isLogin()
        if (!isLogin && ActivityManager.getInstance().topActivity != null) {
            ToLoginDialog.show(ActivityManager.getInstance().topActivity as Context)
        }
        return isLogin
    }

    /**
     * Does nothing when logged in or when no activity is on top. On LoginMainActivity itself it
     * posts a SHOW_UN_BACK_LOGIN_DIALOG event over EventBus for that screen to handle, instead of
     * opening ToLoginDialog; elsewhere it opens ToLoginDialog with false as the second argument,
     * unlike the one-argument calls above.
     */
    fun showLoginDialogOrGoAct(){
        if(isLogin()){
            return
        }
        val topAct = ActivityManager.getInstance().topActivity
        if (topAct != null){
            if (topAct is LoginMainActivity){
                EventBus.getDefault().post(EventBusVo().apply {
                    type = EventBusVo.SHOW_UN_BACK_LOGIN_DIALOG
                })
            }else{
                ToLoginDialog.show(topAct, false)
            }
        }
    }


    /**
     * 获取设备id
     */
    @get:JvmName("deviceIdValue") @set:JvmName("deviceIdSetValue")
    var deviceId: String
        get() = getDeviceId()
        set(v) { setDeviceId(v) }
    fun getDeviceId(): String {
        return SharedPreUtils.getInstance().getString("deviceId") ?: UUID.randomUUID().toString()
    }

    /**
     * Null or empty input stores a new random UUID instead, so after this call the deviceId key is
     * never empty.
     */
    fun setDeviceId(deviceId: String?) {
        if (deviceId.isNullOrEmpty()) {
            val uuid = UUID.randomUUID().toString()
            SharedPreUtils.getInstance().putString("deviceId", uuid)
        } else {
            SharedPreUtils.getInstance().putString("deviceId", deviceId)
        }
    }

    /**
     * 获取token
     */
    fun getToken(): String {
        return SharedPreUtils.getInstance().getString("token")
    }

    /**
     * 获取用户userId
     */
    @get:JvmName("userIdValue") @set:JvmName("userIdSetValue")
    var userId: Long
        get() = getUserId()
        set(v) { setUserId(v) }
    @JvmStatic
    fun getUserId(): Long {
        // Returns 0 when nothing is stored and after logoutSuccess; isLogin treats any value not
        // above 0 as logged out. JvmStatic lets Java call it as a static method.
        return SharedPreUtils.getInstance().getLong("id", 0)
    }

    /**
     * 获取用户numId
     */
    fun getNumId(): Long {
        // numNewId is the key getUserInfo moves any older numId value into, so this reads 0 until
        // a profile is saved or that move has run.
        return SharedPreUtils.getInstance().getLong("numNewId", 0)
    }

    fun setUserId(userId: Long) {
        SharedPreUtils.getInstance().putLong("id", userId)
    }


    /**
     * 是否完成注册、登录流程的状态,用户没有完成流程，不能算登录
     */
    fun isCompleteRegisterLoginProcessState(isCompleteRegisterLoginProcessState: Boolean) {
        // Stored under registerLoginProcessState; isLogin reads it as its third condition.
        SharedPreUtils.getInstance().putBoolean("registerLoginProcessState", isCompleteRegisterLoginProcessState)
    }

    fun isCompleteRegisterLoginProcessState(): Boolean {
        // Default true means an install that never wrote this flag is judged on id and token
        // alone.
        return SharedPreUtils.getInstance().getBoolean("registerLoginProcessState", true)
    }


    fun setInviteCode(inviteCode: String) {
        SharedPreUtils.getInstance().putString("inviteCode", inviteCode)
    }

    /**
     * Empty string when none was saved; logoutSuccess does not clear this key, so it survives a
     * logout.
     */
    fun getInviteCode(): String =
        SharedPreUtils.getInstance().getString("inviteCode", "")


    fun setNumId(numId: Long) {
        SharedPreUtils.getInstance().putLong("numNewId", numId)
    }

    /**
     * Backed by im_password; saveUserInfo overwrites it only with a non-empty password, and
     * logoutSuccess blanks it.
     */
    @get:JvmName("imPasswordValue") @set:JvmName("imPasswordSetValue")
    var imPassword: String
        get() = getImPassword()
        set(v) { setImPassword(v) }
    fun getImPassword(): String {
        return SharedPreUtils.getInstance().getString("im_password")
    }

    fun setImPassword(pass: String) {
        SharedPreUtils.getInstance().putString("im_password", pass)
    }


    @get:JvmName("userMasonryBalanceValue") @set:JvmName("userMasonryBalanceSetValue")
    var userMasonryBalance: Long
        get() = getUserMasonryBalance()
        set(v) { setUserMasonryBalance(v) }
    /**
     * Same diamondBalance key that saveUserInfo, logoutSuccess and getDiamond use.
     */
    fun getUserMasonryBalance(): Long =
        SharedPreUtils.getInstance().getLong("diamondBalance", 0)

    fun setUserMasonryBalance(diamondBalance: Long?) {
        // Null or negative values are dropped, so a missing balance in a response cannot overwrite
        // the stored one.
        if (diamondBalance == null || diamondBalance < 0L) {
            return
        }
        // When LiveRoomManager holds a room, its roomInfo gets the balance as text first, e.g.
        // 1200 becomes "1200", keeping the room view and the stored key in step.
        if (LiveRoomManager.getInstance().roomInfo != null) {
            LiveRoomManager.getInstance().roomInfo?.diamondAalance = diamondBalance.toString()
        }
        SharedPreUtils.getInstance().putLong("diamondBalance", diamondBalance)
    }

    /**
     * 获取用户昵称
     */
    @get:JvmName("nicknameValue") @set:JvmName("nicknameSetValue")
    var nickname: String
        get() = getNickname()
        set(v) { setNickname(v) }
    fun getNickname(): String {
        return SharedPreUtils.getInstance().getString("nickname")
    }

    fun setNickname(nickName: String) {
        SharedPreUtils.getInstance().putString("nickname", nickName)
    }

    /**
     * 获取用户头像
     */
    @get:JvmName("headImgValue") @set:JvmName("headImgSetValue")
    var headImg: String
        get() = getHeadImg()
        set(v) { setHeadImg(v) }
    fun getHeadImg(): String {
        val headUrl = SharedPreUtils.getInstance().getString("headimgUrl")

        //存在多张头像时只取第一张
        return if (headUrl.indexOf(",") != -1) {
            // headimgUrl can hold several comma-separated URLs; only the first is returned, e.g.
            // "a.png,b.png" gives "a.png". A value with no comma, including an empty one, comes
            // back unchanged.
            headUrl.split(",")[0]
        } else {
            headUrl
        }
    }

    fun setHeadImg(img: String) {
        SharedPreUtils.getInstance().putString("headimgUrl", img)
    }

    /**
     * 获取绑定手机号码
     */
    @get:JvmName("phoneNumberValue") val phoneNumber: String get() = getPhoneNumber()
    fun getPhoneNumber(): String {
        // Phone is stored as a Long, so this returns its decimal text; saveUserInfo and
        // logoutSuccess write -1 when there is no number, which reads back as "-1".
        return SharedPreUtils.getInstance().getLong("phone", -1).toString()
    }

    fun setPhoneNumber(phone: Long) {
        SharedPreUtils.getInstance().putLong("phone", phone)
    }

    /**
     * 获取钻石余额
     */
    @Deprecated("尽量使用上面那个：getUserMasonryBalance()")
    fun getDiamond(): String {
        // Same stored value as getUserMasonryBalance, only as text, e.g. 350 becomes "350"; unset
        // gives "0".
        return SharedPreUtils.getInstance().getLong("diamondBalance", 0).toString()
    }

    /**
     * 获取是否设置密码 0没有 1有
     */
    @get:JvmName("existPasswordValue") @set:JvmName("existPasswordSetValue")
    var existPassword: Int
        get() = getExistPassword()
        set(v) { setExistPassword(v) }
    fun getExistPassword(): Int {
        // 0 when never set; saveUserInfo keeps a stored 1 for the same user even when a later
        // profile says 0.
        return SharedPreUtils.getInstance().getInt("existPass", 0)
    }

    fun setExistPassword(exist: Int) {
        SharedPreUtils.getInstance().putInt("existPass", exist)
    }

    /**
     * 获取ISO数值
     */
    @get:JvmName("ISOValue") @set:JvmName("ISOSetValue")
    var ISO: Int
        get() = getISO()
        set(v) { setISO(v) }
    fun getISO(): Int {
        // Defaults to 86, the same value logoutSuccess writes back, so a fresh install and a
        // logged-out state read alike.
        return SharedPreUtils.getInstance().getInt("isoNum", 86)
    }

    fun setISO(isoNum: Int) {
        return SharedPreUtils.getInstance().putInt("isoNum", isoNum)
    }


    /**
     * 登录成功处理相关逻辑
     */
    fun loginSuccess(userInfo: UserInfo) {
        // Writes the profile but not the register-login process flag, so isLogin after this still
        // depends on that flag already being true.
        saveUserInfo(userInfo)
        JPushMsgManager.setJPushAlias()
    }

    /**
     * 注销登录
     */
    fun logoutSuccess() {
        // Runs first, while getUserId still returns the outgoing id, because its key embeds that
        // id; after id is reset to 0 below, the same call would write the entry for id 0 instead.
        setOpenMysteryManStatus(false)
        //清除极光推送消息的别名
        JPushMsgManager.deleteAliasAndClearNotification()
        // From here getUserInfoMemory returns null, before the stored keys are reset.
        userInfo = null
        // Blanking token and zeroing id is enough on its own to make isLogin false.
        SharedPreUtils.getInstance().putString("token", "")
        SharedPreUtils.getInstance().putLong("id", 0)
        SharedPreUtils.getInstance().putLong("numNewId", 0)
        SharedPreUtils.getInstance().putString("nickname", "")
        SharedPreUtils.getInstance().putString("headimgUrl", "")
        SharedPreUtils.getInstance().putLong("diamondBalance", 0)
        SharedPreUtils.getInstance().putInt("attentionTotal", 0)
        SharedPreUtils.getInstance().putInt("fanTotal", 0)
        SharedPreUtils.getInstance().putString("phone_number", "")
        SharedPreUtils.getInstance().putLong("phone", -1)
        //清除腾讯云IM密码
        SharedPreUtils.getInstance().putString("im_password", "")

        // Levels go back to 1, 1, 1, 0, 0, the same fallbacks getUserInfo uses for missing keys;
        // getWealthLevel and getPlatformLevel fall back to 0 instead.
        SharedPreUtils.getInstance().putInt("platformLevel", 1)
        SharedPreUtils.getInstance().putInt("wealthNum", 1)
        SharedPreUtils.getInstance().putInt("wealthLevel", 1)
        SharedPreUtils.getInstance().putInt("charmNum", 0)
        SharedPreUtils.getInstance().putInt("charmLevel", 0)
        setExistPassword(0)
        SharedPreUtils.getInstance().putInt("isoNum", 86)
//贵族类型
        SharedPreUtils.getInstance().putInt("nobleType", 0)
        //贵族卡片状态
        SharedPreUtils.getInstance().putInt("cardStatus", 0)
        //贵族头像框
        SharedPreUtils.getInstance().putInt("headimgStatus", 0)
        //贵族勋章墙
        SharedPreUtils.getInstance().putInt("medalStatus", 0)
        //贵族座驾
        SharedPreUtils.getInstance().putInt("approachStatus", 0)
        //贵族vip包厢
        SharedPreUtils.getInstance().putInt("vipStatus", 0)
        //贵族气泡
        SharedPreUtils.getInstance().putInt("bubbleStatus", 0)

        //贵族座驾动画地址
        SharedPreUtils.getInstance().putString("anim_url", "")
        //真人认证状态
        SharedPreUtils.getInstance().putInt("userVerifiedStatus", 0)

        //头像框icon
        SharedPreUtils.getInstance().putString("icon", "")

        // icon, type, expiredTime and imgUrl are the head-frame keys getHeadimgInfo reads; they
        // get the same blanks saveUserInfo writes when headimgInfo is null.
        SharedPreUtils.getInstance().putInt("type", 0)

        SharedPreUtils.getInstance().putLong("expiredTime", 0)

        SharedPreUtils.getInstance().putString("imgUrl", "")

        SharedPreUtils.getInstance().putString("helperMessage", "")
        SharedPreUtils.getInstance().putString("officialMessage", "")

        // Stored false, so a later stored id and token do not count as logged in until this flag
        // is set true again.
        isCompleteRegisterLoginProcessState(false)

        setRedNameIcon("")

        // Both outcomes only log; the local reset above stays in place whether the IM sign-out
        // succeeds or fails.
        ImHelper.logoutIM(object : ImCallBack {
            override fun onSuccess(data: Any?) {
                LogUtil.i("IM", "退出腾讯云IM成功")
            }

            override fun onError(errCode: Int, errMsg: String) {
                LogUtil.i("IM", "退出腾讯云IM失败:($errCode, $errMsg)")
            }
        })

        // 0 is also the default getLoginOtherType returns when the key is missing.
        setLoginOtherType(0)


        isExistJuvenileModePassword(false)
        isOpenJuvenileMode(false)
        // -1 matches the default getJuvenileModeDuration returns, so after logout the duration
        // reads as if never set.
        setJuvenileModeDuration(-1)
    }


    /**
     * 保存用户信息
     */
    fun saveUserInfo(userInfo: UserInfo) {
        // Read before any write, because the stored id is about to be replaced and decides below
        // whether existPassword may change.
        val previousId = getUserId()
        this.userInfo = userInfo
        // Token is overwritten only by a non-empty one, so saving a profile that carries no token
        // keeps the current session token.
        if (!userInfo.token.isNullOrEmpty()) {
            SharedPreUtils.getInstance().putString("token", userInfo.token)
        }
        // Id, numId, nickname, head URL, balance and counters are written as given, empty or zero
        // values included.
        SharedPreUtils.getInstance().putLong("id", userInfo.id)
        SharedPreUtils.getInstance().putLong("numNewId", userInfo.numId)
        SharedPreUtils.getInstance().putString("nickname", userInfo.nickname)
        SharedPreUtils.getInstance().putString("headimgUrl", userInfo.headimgUrl)
        SharedPreUtils.getInstance().putLong("diamondBalance", userInfo.diamondBalance)
        SharedPreUtils.getInstance().putInt("attentionTotal", userInfo.attentionTotal)
        SharedPreUtils.getInstance().putInt("fanTotal", userInfo.fanTotal)
        SharedPreUtils.getInstance().putInt("sex", userInfo.sex)
        // Any phone of 0 or below becomes -1, the same no-number value logoutSuccess writes, so
        // getPhoneNumber returns "-1".
        if (userInfo.phone > 0) {
            SharedPreUtils.getInstance().putLong("phone", userInfo.phone)
        } else {
            SharedPreUtils.getInstance().putLong("phone", -1)
        }
        if (!userInfo.imPassword.isNullOrEmpty()) {
            //腾讯云IM密码
            SharedPreUtils.getInstance().putString("im_password", userInfo.imPassword)
        }

        SharedPreUtils.getInstance().putInt("platformLevel", userInfo.platformLevel)
        SharedPreUtils.getInstance().putInt("wealthNum", userInfo.wealthNum)
        SharedPreUtils.getInstance().putInt("wealthLevel", userInfo.wealthLevel)
        SharedPreUtils.getInstance().putInt("charmNum", userInfo.charmNum)
        SharedPreUtils.getInstance().putInt("charmLevel", userInfo.charmLevel)
        //同一用户曾经是1时不再更新该字段
        if (userInfo.id != previousId || getExistPassword() != 1) {
            setExistPassword(userInfo.existPass)
        }
        // isoNum is overwritten with whatever the profile carries, with no fallback to 86 here.
        SharedPreUtils.getInstance().putInt("isoNum", userInfo.isoNum)
        SharedPreUtils.getInstance().putInt("userVerifiedStatus", userInfo.userVerifiedStatus)

//贵族类型
        SharedPreUtils.getInstance().putInt("nobleType", userInfo.nobleType)
        // nobleType above is written with putInt directly, so unlike setNobleType it can lower the
        // stored type. When nobleConfig is null the six status keys below keep their previous
        // values.
        userInfo.nobleConfig?.apply {
            //贵族卡片状态
            SharedPreUtils.getInstance().putInt("cardStatus", cardStatus)
            //贵族头像框
            SharedPreUtils.getInstance().putInt("headimgStatus", headimgStatus)
            //贵族勋章墙
            SharedPreUtils.getInstance().putInt("medalStatus", medalStatus)
            //贵族座驾
            SharedPreUtils.getInstance().putInt("approachStatus", approachStatus)
            //贵族vip包厢
            SharedPreUtils.getInstance().putInt("vipStatus", vipStatus)
            //贵族气泡
            SharedPreUtils.getInstance().putInt("bubbleStatus", bubbleStatus)
        }
        // With headimgInfo present its four fields are stored; when it is null the run branch
        // blanks them, so a user with no frame does not keep the previous frame.
        userInfo.headimgInfo?.apply {
            //头像框icon
            SharedPreUtils.getInstance().putString("icon", this.icon)

            SharedPreUtils.getInstance().putInt("type", this.type)

            SharedPreUtils.getInstance().putLong("expiredTime", this.expiredTime)

            SharedPreUtils.getInstance().putString("imgUrl", this.imgUrl)
        } ?: kotlin.run {
            SharedPreUtils.getInstance().putString("icon", "")

            SharedPreUtils.getInstance().putInt("type", 0)

            SharedPreUtils.getInstance().putLong("expiredTime", 0)

            SharedPreUtils.getInstance().putString("imgUrl", "")
        }
        // With no youthModeResp none of the juvenile keys change; password is compared with the
        // text "1", status with the number 1.
        userInfo.youthModeResp?.let {
            isExistJuvenileModePassword(userInfo.youthModeResp.password == "1")
            isOpenJuvenileMode(userInfo.youthModeResp.status == 1)
            // Restriction type 2 stores descValue unparsed as the night time range; type 3
            // converts it with toLong, which throws NumberFormatException for text that is not a
            // whole number; other types are ignored. With several items of one type, the last one
            // wins.
            for (item in userInfo.youthModeResp.restrictions) {
                when (item.type) {
                    2 -> {
                        setJuvenileModeNightTime(item.descValue)
                    }
                    3 -> {
                        setJuvenileModeDuration(item.descValue.toLong())
                    }
                }
            }
        }
        //靓号类型icon
        setRedNameIcon(userInfo.liangTypeIcon)
    }

    /**
     * 获得真人认证状态
     */
    fun getUserVerifiedStatus(): Int {
        return SharedPreUtils.getInstance().getInt("userVerifiedStatus", 0)
    }

    /**
     * 设置真人认证状态
     */
    fun setUserVerifiedStatus(status: Int?) {
        // Null is ignored, keeping the stored status.
        if (status == null) {
            return
        }
        SharedPreUtils.getInstance().putInt("userVerifiedStatus", status)
    }

    /**
     * 设置用户开通的最高贵族等级
     */
    fun setNobleType(type: Int) {
        // Only raises the stored type: with 3 stored, setNobleType(2) does nothing and
        // setNobleType(4) stores 4. Lowering happens only through logoutSuccess or saveUserInfo
        // writing the key directly.
        val nowType = getNobleType()
        if (nowType >= type) {
            return
        }
        SharedPreUtils.getInstance().putInt("nobleType", type)
    }

    /**
     * 获得用户开通的最高贵族等级
     */
    @get:JvmName("nobleTypeValue") @set:JvmName("nobleTypeSetValue")
    var nobleType: Int
        get() = getNobleType()
        set(v) { setNobleType(v) }
    fun getNobleType(): Int {
        return SharedPreUtils.getInstance().getInt("nobleType", 0)
    }

    /**
     * 设置什么情况下打开了贵族全屏开通弹窗
     */
    fun setNobleOpenType(type: Int) {
        // The key is the user id followed by nobleOpenType, e.g. id 42 gives "42nobleOpenType", so
        // each user keeps a separate value; with no stored id it is "0nobleOpenType".
        SharedPreUtils.getInstance().putInt("${getUserId()}nobleOpenType", type)
    }

    /**
     * 获得什么情况下打开了贵族全屏开通弹窗
     */
    @get:JvmName("nobleOpenTypeValue") @set:JvmName("nobleOpenTypeSetValue")
    var nobleOpenType: Int
        get() = getNobleOpenType()
        set(v) { setNobleOpenType(v) }
    fun getNobleOpenType(): Int {
        return SharedPreUtils.getInstance().getInt("${getUserId()}nobleOpenType", 0)
    }

    /**
     * 获得头像框相关信息
     */
    fun getHeadimgInfo(): HeadimgInfo {
        // Rebuilt on every call from the four head-frame keys; with nothing stored it gives blank
        // strings and zeros, the same values written on logout or when headimgInfo is null.
        return HeadimgInfo(
            SharedPreUtils.getInstance().getString("icon", ""),
            SharedPreUtils.getInstance().getInt("type", 0),
            SharedPreUtils.getInstance().getLong("expiredTime", 0),
            SharedPreUtils.getInstance().getString("imgUrl", ""),
        )
    }


    /**
     * 第三方登录的类型
     */
    fun setLoginOtherType(otherType: Int) {
        SharedPreUtils.getInstance().putInt("otherType", otherType)
    }

    /**
     * 0 when never set, the same value logoutSuccess writes.
     */
    fun getLoginOtherType(): Int = SharedPreUtils.getInstance().getInt("otherType", 0)

    @get:JvmName("wealthLevelValue") val wealthLevel: Int get() = getWealthLevel()
    /**
     * Falls back to 0, while getUserInfo falls back to 1 for the same key.
     */
    fun getWealthLevel(): Int = SharedPreUtils.getInstance().getInt("wealthLevel", 0)

    @get:JvmName("platformLevelValue") val platformLevel: Int get() = getPlatformLevel()
    fun getPlatformLevel(): Int = SharedPreUtils.getInstance().getInt("platformLevel", 0)


    /**
     * Does nothing unless logged in; any negative argument leaves its key unchanged, e.g. (5, -1,
     * -1, -1, -1) updates only platformLevel.
     */
    fun updateUserLevel(platformLevel: Int, wealthNum: Int, wealthLevel: Int, charmNum: Int, charmLevel: Int) {
        if (UserUtil.isLogin()) {
            if (platformLevel >= 0) {
                SharedPreUtils.getInstance().putInt("platformLevel", platformLevel)
            }
            if (wealthNum >= 0) {
                SharedPreUtils.getInstance().putInt("wealthNum", wealthNum)
            }
            if (wealthLevel >= 0) {
                SharedPreUtils.getInstance().putInt("wealthLevel", wealthLevel)
            }
            if (charmNum >= 0) {
                SharedPreUtils.getInstance().putInt("charmNum", charmNum)
            }
            if (charmLevel >= 0) {
                SharedPreUtils.getInstance().putInt("charmLevel", charmLevel)
            }
        }
    }

    /**
     * Unlike updateUserLevel, a negative wealthNum is stored as given.
     */
    fun updateUserWealLevel(wealthNum: Int) {
        if (UserUtil.isLogin()) {
            SharedPreUtils.getInstance().putInt("wealthNum", wealthNum)
        }
    }


    /**
     * 获取内存中的userInfo
     */
    fun getUserInfoMemory(): UserInfo? {
        // Null before any saveUserInfo call in this process and after logoutSuccess.
        return userInfo
    }



    /**
     * Builds a fresh UserInfo from storage on each call and leaves the userInfo field untouched;
     * fields not read here keep the values UserInfo() gives them.
     */
    fun getUserInfo(): UserInfo {
        val userInfo = UserInfo()
        userInfo.id = getUserId()
        var numId: Long = 0
        // The older numId key is read as an Int first and, if that throws, as a Long.
        try {
            numId = SharedPreUtils.getInstance().getInt("numId", 0).toLong()
        } catch (e: Exception) {
            numId = SharedPreUtils.getInstance().getLong("numId", 0).toLong()
        }

        // A positive old value is copied to numNewId and the old key removed, so the move runs
        // once; e.g. numId 1234 stored makes numNewId 1234 and removes numId.
        if(numId > 0){
            SharedPreUtils.getInstance().putLong("numNewId", numId)
            SharedPreUtils.getInstance().removeKey("numId")
        }
        // An existing numNewId wins; numId read above only serves as the fallback when numNewId is
        // missing.
        userInfo.numId  = SharedPreUtils.getInstance().getLong("numNewId", numId)
        userInfo.sex = SharedPreUtils.getInstance().getInt("sex", 0)
        userInfo.token = getToken()
        userInfo.nickname = getNickname()
        userInfo.headimgUrl = getHeadImg()
        userInfo.imPassword = getImPassword()
        // The defaults are the fresh UserInfo's own field values, so a missing key leaves what the
        // constructor set.
        userInfo.attentionTotal = SharedPreUtils.getInstance().getInt("attentionTotal", userInfo.attentionTotal)
        userInfo.fanTotal = SharedPreUtils.getInstance().getInt("fanTotal", userInfo.fanTotal)
        userInfo.diamondBalance = SharedPreUtils.getInstance().getLong("diamondBalance", userInfo.diamondBalance)

        // Level fallbacks 1, 1, 1, 0, 0 match what logoutSuccess writes.
        userInfo.platformLevel = SharedPreUtils.getInstance().getInt("platformLevel", 1)
        userInfo.wealthNum = SharedPreUtils.getInstance().getInt("wealthNum", 1)
        userInfo.wealthLevel = SharedPreUtils.getInstance().getInt("wealthLevel", 1)
        userInfo.charmNum = SharedPreUtils.getInstance().getInt("charmNum", 0)
        userInfo.charmLevel = SharedPreUtils.getInstance().getInt("charmLevel", 0)

//贵族类型
        userInfo.nobleType = SharedPreUtils.getInstance().getInt("nobleType", 0)
        //贵族卡片状态
        userInfo.cardStatus = SharedPreUtils.getInstance().getInt("cardStatus", 0)
        //贵族头像框
        userInfo.headimgStatus = SharedPreUtils.getInstance().getInt("headimgStatus", 0)
        //贵族勋章墙
        userInfo.medalStatus = SharedPreUtils.getInstance().getInt("medalStatus", 0)
        //贵族座驾
        userInfo.approachStatus = SharedPreUtils.getInstance().getInt("approachStatus", 0)
        //贵族vip包厢
        userInfo.vipStatus = SharedPreUtils.getInstance().getInt("vipStatus", 0)
        //贵族气泡
        userInfo.bubbleStatus = SharedPreUtils.getInstance().getInt("bubbleStatus", 0)
        return userInfo
    }


    /**
     * 上次更新在哪一天
     */
    fun setUpdateToday() {
        // Stores the text returned by Utils.getTodayStr under the update key; nothing in this
        // object reads that key back.
        SharedPreUtils.getInstance().putString("update", Utils.getTodayStr())
    }

    /**
     * 是否需要显示靓号靓靓样式的那个类型icon
     */
    fun setRedNameIcon(icon: String?){
        // Null is stored as an empty string, so getRedNameIcon returns "" rather than null.
        if(icon == null){
            SharedPreUtils.getInstance().putString("redNameIcon", "")
            return
        }
        SharedPreUtils.getInstance().putString("redNameIcon", icon?:"")
    }

    fun getRedNameIcon(): String{
        return SharedPreUtils.getInstance().getString("redNameIcon", "")
    }






    /**
     * 是否是第一次进入婚礼房间的的导航
     */
    @get:JvmName("isFirstMarryRoomValue") @set:JvmName("isFirstMarryRoomSetValue")
    var isFirstMarryRoom: Boolean
        get() = isFirstMarryRoom()
        set(v) { setFirstMarryRoom(v) }
    fun isFirstMarryRoom(): Boolean{
        // True until something writes false; the key is shared by all users on the device.
        return SharedPreUtils.getInstance().getBoolean("marryFirst", true)
    }

    /**
     * 设置婚礼房存在房间后不在第一次进入了
     */
    fun setFirstMarryRoom(isFirst: Boolean){
        return SharedPreUtils.getInstance().putBoolean("marryFirst", isFirst)
    }


    /**
     * 获取最后一次的房间id
     */
    @get:JvmName("lastRoomIdValue") @set:JvmName("lastRoomIdSetValue")
    var lastRoomId: Long
        get() = getLastRoomId()
        set(v) { setLastRoomId(v) }
    /**
     * 0 when no room was saved; logoutSuccess does not reset it.
     */
    fun getLastRoomId(): Long = SharedPreUtils.getInstance().getLong("lastRoomId", 0)
    fun setLastRoomId(roomId: Long){
        SharedPreUtils.getInstance().putLong("lastRoomId", roomId)
    }


    /**
     * 是否用户首次打开全局礼物弹窗
     */
    fun setIsFirstOpenGiftDialog(isFirst: Boolean){
        SharedPreUtils.getInstance().putBoolean("firstOpenGiftDialog", isFirst)
    }

    /**
     * Reads true until setIsFirstOpenGiftDialog writes false; shared by all users on the device.
     */
    fun isFirstOpenGiftDialog(): Boolean =
        SharedPreUtils.getInstance().getBoolean("firstOpenGiftDialog", true)


    /**
     * 是否是首次发起语音房间（目前固定返回false）
     */
    fun isFirstStartVoiceLiveGuide(): Boolean{
        SharedPreUtils.getInstance().getBoolean("isFirstStartVoiceLiveGuide${getUserId()}", true)
        return false
    }

    /**
     * The key ends with the current user id, so each user gets a separate flag, as do the other
     * guide setters below.
     */
    fun setIsFirstStartVoiceLiveGuide(isFirst: Boolean){
        return    SharedPreUtils.getInstance().putBoolean("isFirstStartVoiceLiveGuide${getUserId()}", isFirst)
    }


    /**
     * 是否是首次发起视频房间（目前固定返回false）
     */
    fun isFirstStartVideoLiveGuide(): Boolean{
        SharedPreUtils.getInstance().getBoolean("isFirstStartVideoLiveGuide${getUserId()}", true)
        return false
    }

    fun setIsFirstStartVideoLiveGuide(isFirst: Boolean){
        return    SharedPreUtils.getInstance().putBoolean("isFirstStartVideoLiveGuide${getUserId()}", isFirst)
    }



    /**
     * 是否是首次进入语音房流程引导（目前固定返回false）
     */
    fun isFirstVoiceLiveGuide(): Boolean{
        SharedPreUtils.getInstance().getBoolean("isFirstVoiceLiveGuide${getUserId()}", true)
        return false
    }

    fun setIsFirstVoiceLiveGuide(isFirst: Boolean){
        return    SharedPreUtils.getInstance().putBoolean("isFirstVoiceLiveGuide${getUserId()}", isFirst)
    }


    /**
     * 是否是首次进入视频房流程引导-更多（目前固定返回false）
     */
    fun isFirstVideoLiveMoreBtnGuide(): Boolean{
        SharedPreUtils.getInstance().getBoolean("isFirstVideoLiveMoreBtnGuide${getUserId()}", true)
        return false
    }

    fun setIsFirstVideoLiveMoreBtnGuide(isFirst: Boolean){
        return    SharedPreUtils.getInstance().putBoolean("isFirstVideoLiveMoreBtnGuide${getUserId()}", isFirst)
    }


    /**
     * 是否是首次进入视频房流程引导-—在线（目前固定返回false）
     */
    fun isFirstVideoLiveOnlineBtnGuide(): Boolean{
        SharedPreUtils.getInstance().getBoolean("isFirstVideoLiveOnlineGuide${getUserId()}", true)
        return false
    }

    fun setIsFirstVideoLiveOnlineBtnGuide(isFirst: Boolean){
        return    SharedPreUtils.getInstance().putBoolean("isFirstVideoLiveOnlineGuide${getUserId()}", isFirst)
    }


    /**
     * 正在绑定的谷歌账号信息
     */
    fun setGooglePlayInfo(googlePlayInfo: String){
        // The key ends with the current user id, so getGooglePlayInfo sees only what was set while
        // the same id was stored.
        return    SharedPreUtils.getInstance().putString("googlePlayInfo${getUserId()}", googlePlayInfo)
    }

    fun getGooglePlayInfo(): String{
        return    SharedPreUtils.getInstance().getString("googlePlayInfo${getUserId()}")
    }




    /**
     * 是否是首次进入直播间的清屏按钮引导
     */
    @get:JvmName("isFirstShowClearScreenGuideValue") @set:JvmName("isFirstShowClearScreenGuideSetValue")
    var isFirstShowClearScreenGuide: Boolean
        get() = isFirstShowClearScreenGuide()
        set(v) { setFirstShowClearScreenGuide(v) }
    fun isFirstShowClearScreenGuide(): Boolean{
        // Not keyed by user, so one answer applies to every account on the device.
        return    SharedPreUtils.getInstance().getBoolean("clearScreen", true)
    }

    fun setFirstShowClearScreenGuide(isFirst: Boolean){
        return    SharedPreUtils.getInstance().putBoolean("clearScreen", isFirst)
    }


    /**
     * 是否是首次进入直播间切换直播的引导
     */
    @get:JvmName("isFirstShowSwitchLiveGuideValue") @set:JvmName("isFirstShowSwitchLiveGuideSetValue")
    var isFirstShowSwitchLiveGuide: Boolean
        get() = isFirstShowSwitchLiveGuide()
        set(v) { setFirstShowSwitchLiveGuide(v) }
    fun isFirstShowSwitchLiveGuide(): Boolean{
        // Not keyed by user; true until setFirstShowSwitchLiveGuide writes false.
        return    SharedPreUtils.getInstance().getBoolean("switchLive", true)
    }

    fun setFirstShowSwitchLiveGuide(isFirst: Boolean){
        return    SharedPreUtils.getInstance().putBoolean("switchLive", isFirst)
    }



    /**
     * 领取今日免费礼物的参数
     */
    fun setFreeGiftCountDownTime(time: Long){
        // Keyed by the current user id, so switching users gives each a separate countdown value.
        return    SharedPreUtils.getInstance().putLong("freeGiftCountDownTime${getUserId()}", time)
    }

    @get:JvmName("freeGiftCountDownTimeValue") @set:JvmName("freeGiftCountDownTimeSetValue")
    var freeGiftCountDownTime: Long
        get() = getFreeGiftCountDownTime()
        set(v) { setFreeGiftCountDownTime(v) }
    fun getFreeGiftCountDownTime(): Long{
        // 0 when this user never stored a countdown.
        return    SharedPreUtils.getInstance().getLong("freeGiftCountDownTime${getUserId()}", 0)
    }

    fun setFreeGiftAddFailNum(failNum: Int){
        // Keyed by user id like the countdown; the matching getter returns 0 when unset.
        return    SharedPreUtils.getInstance().putInt("freeGiftAddFailNum${getUserId()}", failNum)
    }

    @get:JvmName("freeGiftAddFailNumValue") @set:JvmName("freeGiftAddFailNumSetValue")
    var freeGiftAddFailNum: Int
        get() = getFreeGiftAddFailNum()
        set(v) { setFreeGiftAddFailNum(v) }
    fun getFreeGiftAddFailNum(): Int{
        return    SharedPreUtils.getInstance().getInt("freeGiftAddFailNum${getUserId()}", 0)
    }




    /**
     * 是否是首次打开神秘访客页面
     */
    fun isFirstOpenMysteryMen(): Boolean{
        // Per user and true until setFirstOpenMysteryMen writes false for that id.
        return    SharedPreUtils.getInstance().getBoolean("firstOpenMysteryMen${getUserId()}", true)
    }

    fun setFirstOpenMysteryMen(isFirst: Boolean){
        return    SharedPreUtils.getInstance().putBoolean("firstOpenMysteryMen${getUserId()}", isFirst)
    }


    /**
     * 是否是首次弹出添加好友弹窗
     */
    @get:JvmName("isFirstOpenAddFriendDialogValue") @set:JvmName("isFirstOpenAddFriendDialogSetValue")
    var isFirstOpenAddFriendDialog: Boolean
        get() = isFirstOpenAddFriendDialog()
        set(v) { setFirstOpenAddFriendDialog(v) }
    fun isFirstOpenAddFriendDialog(): Boolean{
        // Not keyed by user, unlike the mystery page flag above.
        return    SharedPreUtils.getInstance().getBoolean("FirstOpenAddFriendDialog", true)
    }

    fun setFirstOpenAddFriendDialog(isFirst: Boolean){
        return    SharedPreUtils.getInstance().putBoolean("FirstOpenAddFriendDialog", isFirst)
    }

    /**
     * 是否允许被神秘人访问，保存在本地
     */
    fun getOpenMysteryManStatus(): Boolean{
        // Per user and false when unset; logoutSuccess writes false for the outgoing id before
        // clearing it.
        return    SharedPreUtils.getInstance().getBoolean("openMysteryManStatus${getUserId()}", false)
    }

    fun setOpenMysteryManStatus(isOpen: Boolean){
        return    SharedPreUtils.getInstance().putBoolean("openMysteryManStatus${getUserId()}", isOpen)
    }


    /**
     * 是否勾选了直播协议
     */
    @get:JvmName("isCheckLiveProtocolValue") @set:JvmName("isCheckLiveProtocolSetValue")
    var isCheckLiveProtocol: Boolean
        get() = isCheckLiveProtocol()
        set(v) { setCheckLiveProtocol(v) }
    fun isCheckLiveProtocol(): Boolean{
        // Not keyed by user and not reset by logoutSuccess, so a check survives account changes.
        return    SharedPreUtils.getInstance().getBoolean("isCheckLiveProtocol", false)
    }

    fun setCheckLiveProtocol(isCheck: Boolean){
        return    SharedPreUtils.getInstance().putBoolean("isCheckLiveProtocol", isCheck)
    }

    /**
     * 今天已经观看直播超过一分钟以上了，保存时间戳
     */
    fun setLookLiveTimeOneMinute(time: Long){
        // Stores the timestamp as given under a key shared by all users; logoutSuccess does not
        // clear it.
        return    SharedPreUtils.getInstance().putLong("lookOneMinuteTime", time)
    }

    @get:JvmName("lookLiveTimeOneMinuteValue") @set:JvmName("lookLiveTimeOneMinuteSetValue")
    var lookLiveTimeOneMinute: Long
        get() = getLookLiveTimeOneMinute()
        set(v) { setLookLiveTimeOneMinute(v) }
    fun getLookLiveTimeOneMinute(): Long{
        return    SharedPreUtils.getInstance().getLong("lookOneMinuteTime", 0)
    }


    /**
     * 是否存在青少年模式密码
     */
    fun isExistJuvenileModePassword(): Boolean = SharedPreUtils.getInstance().getBoolean("existJuvenileModePass", false)

    /**
     * Overloaded by parameter: no argument reads, a Boolean writes. saveUserInfo derives the value
     * from youthModeResp.password equal to "1".
     */
    fun isExistJuvenileModePassword(exist: Boolean){
        SharedPreUtils.getInstance().putBoolean("existJuvenileModePass",  exist)
    }

    /**
     * 是否开启了青少年模式
     */
    @JvmStatic
    fun isOpenJuvenileMode(): Boolean = SharedPreUtils.getInstance().getBoolean("isOpenJuvenileMode", false)

    /**
     * Write overload; the no-argument read is JvmStatic so Java can call it statically.
     * saveUserInfo sets it from youthModeResp.status equal to 1.
     */
    fun isOpenJuvenileMode(isOpenJuvenileMode: Boolean){
        SharedPreUtils.getInstance().putBoolean("isOpenJuvenileMode",  isOpenJuvenileMode)
    }

    /**
     * 是否开启了青少年模式限制
     */
    @JvmStatic
    fun isOpenJuvenileModeRestrict(): Boolean = SharedPreUtils.getInstance().getBoolean("isOpenJuvenileModeRestrict", false)

    /**
     * Neither saveUserInfo nor logoutSuccess touches this key, so it changes only through this
     * setter.
     */
    fun isOpenJuvenileModeRestrict(isOpenJuvenileMode: Boolean){
        SharedPreUtils.getInstance().putBoolean("isOpenJuvenileModeRestrict",  isOpenJuvenileMode)
    }

    /**
     * 开启青少年模式剩余时长
     */
    fun setJuvenileModeDuration(time: Long){
        // saveUserInfo fills it from restriction type 3; logoutSuccess writes -1.
        SharedPreUtils.getInstance().putLong("juvenileModeDuration", time)
    }

    fun getJuvenileModeDuration(): Long{
        // -1 when never set or after logout.
        return SharedPreUtils.getInstance().getLong("juvenileModeDuration", -1)
    }


    /**
     * 设置开启青少年模式禁用时间段
     *
     */
    fun setJuvenileModeNightTime(scope: String){
        // saveUserInfo stores restriction type 2's descValue here as raw text, without parsing.
        SharedPreUtils.getInstance().putString("juvenileModeNightTime",  scope)
    }

    fun getJuvenileModeNightTime():String{
        // Empty string when no range was saved.
        return SharedPreUtils.getInstance().getString("juvenileModeNightTime",  "")
    }



    /**
     * 存储管理员信息界面的bean
     */
    fun setJuvenileModeManageBean(json: String){
        // The JSON text is stored as given; parsing is left to the caller.
        SharedPreUtils.getInstance().putString("juvenileModeManageBean",  json)
    }

    /**
     * Passes null as the default, so the caller has to handle a null result when nothing was
     * saved.
     */
    fun getJuvenileModeManageBean(): String? = SharedPreUtils.getInstance().getString("juvenileModeManageBean",  null)



    /**
     * 贵族礼物动画开启关闭的状态
     */
    fun setLoveOpenAnimState(isOpen: Boolean){
        // Keyed by the current user id, so each account keeps its own animation switch.
        return    SharedPreUtils.getInstance().putBoolean("loveOpenAnimState${getUserId()}", isOpen)
    }

    fun getLoveOpenAnimState(): Boolean{
        // True when this user never changed it.
        return    SharedPreUtils.getInstance().getBoolean("loveOpenAnimState${getUserId()}", true)
    }


    /**
     * 屏幕中心红鲤鱼引导图片动画
     */

    fun setKoiGuide() {
        // Stores the text "true", not a Boolean, so getKoiGuide returns "true" once set and ""
        // before; callers compare text.
        SharedPreUtils.getInstance().putString("koi_guide", "true")
    }

    fun getKoiGuide(): String {
        return SharedPreUtils.getInstance().getString("koi_guide", "")
    }


}
