/*
 * Wraps the user-related HTTP endpoints. Each method packs its arguments into a string-to-string
 * parameter map and hands it, with a relative path and a result class, to a shared ApiRealCall
 * through reqGet or reqPost. The resulting RxJava Observable is returned unchanged. Numbers and
 * booleans are converted with toString, so true goes out as "true" and 42L as "42". Callers reach
 * one shared UserApi through getInstance or the instance property, and every request goes through
 * the single ApiRealCall held in HolderInstance.
 */
package com.live.voice_room.bussness.user.userInfo.data

import com.privador.library.util.http.ApiRealCall
import com.live.voice_room.bussness.live.data.bean.BlackListList
import com.live.voice_room.bussness.user.userInfo.data.bean.AttentionListResult
import com.live.voice_room.bussness.user.userInfo.data.bean.CheckBannedVo
import com.live.voice_room.bussness.user.userInfo.data.bean.FansRankListResult
import com.live.voice_room.bussness.user.userInfo.data.bean.GiftWall
import com.live.voice_room.bussness.user.userInfo.data.bean.GiftWallRank
import com.live.voice_room.bussness.user.userInfo.data.bean.UserGiveGiftStatus
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import io.reactivex.Observable

class UserApi {
    /**
     * The shared UserApi and ApiRealCall live in a Kotlin object, which is initialised once, on
     * first access. Both fields are var, so reassigning either one changes what every later call
     * uses.
     */
    object HolderInstance{
        var instance: UserApi =UserApi()
        var apiRealCall:ApiRealCall = ApiRealCall()
    }
    companion object {
        /**
         * The getter is renamed to instanceValue for Java callers, because its default JVM name,
         * getInstance, would collide with the function below.
         */
        @get:JvmName("instanceValue") val instance get() = getInstance()
        /**
         * Lets Java code call UserApi.getInstance() directly instead of going through Companion.
         */
        @JvmStatic
        fun getInstance(): UserApi {
            return HolderInstance.instance
        }
    }

    //检查用户是否被封禁
    fun checkUserBanned(userId: String): Observable<CheckBannedVo> {
        val map = HashMap<String, String>()
        map["userId"] = userId
        // The userId string is sent as given, with no check for empty input.
        return HolderInstance.apiRealCall.reqGet("user/check/info", map, CheckBannedVo::class.java)
    }

    //获取用户信息
    fun getUserInfo(id: Long, isAttentionData: Boolean, needRoomInfo: Int): Observable<UserInfo> {
        // isAttentionData is sent as the literal text "true" or "false", and the two Long and Int
        // values go out as decimal strings.
        val map = HashMap<String, String>()
        map["id"] = id.toString()
        map["isAttentionData"] = isAttentionData.toString()
        map["needRoomInfo"] = needRoomInfo.toString()
        return HolderInstance.apiRealCall.reqGet("user/get", map, UserInfo::class.java)
    }

    /**
     * Sends the same request as the overload above plus a needBuddyInfo parameter. Both overloads
     * use the user/get path and parse into UserInfo.
     */
    fun getUserInfo(id: Long, isAttentionData: Boolean, needRoomInfo: Int,needBuddyInfo:Int): Observable<UserInfo> {
        val map = HashMap<String, String>()
        map["id"] = id.toString()
        map["isAttentionData"] = isAttentionData.toString()
        map["needRoomInfo"] = needRoomInfo.toString()
        map["needBuddyInfo"] = needBuddyInfo.toString()
        return HolderInstance.apiRealCall.reqGet("user/get", map, UserInfo::class.java)
    }

    //我的关注列表
    fun getUserAttentionList(page: Int, size: Int): Observable<AttentionListResult> {
        val map = HashMap<String, String>()
        // The page and size values are not checked, so zero or negative numbers reach the server
        // as they are. The fan list below uses the same keys.
        map["page"] = page.toString()
        map["size"] = size.toString()
        return HolderInstance.apiRealCall.reqGet("attention/my/attention", map, AttentionListResult::class.java)
    }

    //我的粉丝列表
    fun getUserFanList(page: Int, size: Int): Observable<AttentionListResult> {
        val map = HashMap<String, String>()
        map["page"] = page.toString()
        map["size"] = size.toString()
        return HolderInstance.apiRealCall.reqGet("attention/my/fan", map, AttentionListResult::class.java)
    }

    /**
     * 增加关注目前（房间ID 必传）
     * @param followUserId
     * @param roomId
     */
    fun addAttention(followUserId: Long, roomId: String): Observable<Any> {
        val map = HashMap<String, String>()
        map["followUserId"] = followUserId.toString()
        // roomId is added only when it is non-empty and not "0". So "" and "0" both send
        // followUserId alone, while "12" also adds roomId=12.
        if (roomId.isNotEmpty() && roomId != "0") {
            map["roomId"] = roomId
        }
        return HolderInstance.apiRealCall.reqPost("attention/create", map, Any::class.java)
    }

    /**
     * Converts the Long room id to its decimal string. The default 0 therefore becomes "0" and is
     * dropped by the String overload's check, while -5 becomes "-5" and is still sent.
     */
    fun addAttention(followUserId: Long, roomId: Long = 0): Observable<Any> {
        return addAttention(followUserId, roomId.toString())
    }

    //取消关注
    fun cancelAttention(followUserId: Long): Observable<Any> {
        val map = HashMap<String, String>()
        map["followUserId"] = followUserId.toString()
        return HolderInstance.apiRealCall.reqPost("attention/cancel", map, Any::class.java)
    }

    //验证是否关注
    fun verifyAttention(followUserId: Long): Observable<String> {
        val map = HashMap<String, String>()
        map["followUserId"] = followUserId.toString()
        // The answer is parsed with String::class.java, so callers read the raw String result
        // themselves rather than a typed flag.
        return HolderInstance.apiRealCall.reqGet("attention/verify", map, String::class.java)
    }

    //登录token验证
    fun tokenVerify(): Observable<UserInfo> {
        val map = HashMap<String, String>()
        // No parameters are added and the map goes out empty. The result is parsed into the same
        // UserInfo type that getUserInfo returns.
        return HolderInstance.apiRealCall.reqGet("login/token/verify", map, UserInfo::class.java)
    }

    //公会信息校验
    fun verifyGuild(): Observable<String> {
        val map = HashMap<String, String>()
        return HolderInstance.apiRealCall.reqGet("guild/check/info", map, String::class.java)
    }

    //测试IM 接口
    fun test(userId: Int, roomId: Int): Observable<Any> {
        // Both ids are Int here, unlike the Long ids elsewhere in this class, and they are sent as
        // decimal strings.
        val map = HashMap<String, String>()
        map["userId"] = userId.toString()
        map["roomId"] =roomId.toString()
        return HolderInstance.apiRealCall.reqGet("test/imTest", map, Any::class.java)
    }

    /**
     * 举报接口
     * @param userId 被举报人ID{Long}
     * @param reportType 举报类别{Int}
     */
    fun userReport(userId:Long,reportType:Int): Observable<Any> {
        // reportType is forwarded as its decimal string without any range check, so the caller
        // decides which category values are valid.
        val map = HashMap<String, String>()
        map["userId"] = userId.toString()
        map["reportType"] = reportType.toString()
        return HolderInstance.apiRealCall.reqGet("user/report", map, Any::class.java)
    }

    //获取魅力
    fun getGift(userId:Long): Observable<GiftWall> {
        val map = HashMap<String, String>()
        map["userId"] = userId.toString()
        return HolderInstance.apiRealCall.reqGet("user/getUserGiveGiftChampion", map, GiftWall::class.java)
    }

    //送礼排行
    //魅力值详情
    fun getGiftRank(userId:String,giftId: String,myUserID:Long,pageNo:Int): Observable<GiftWallRank> {
        // userId and giftId arrive as strings and are sent unchanged, while myUserID and pageNo
        // are converted. The page number goes out under the key page, not pageNo.
        val map = HashMap<String, String>()
        map["userId"] = userId
        map["giftId"] = giftId
        map["myUserId"] = myUserID.toString()
        map["page"] = pageNo.toString()
        return HolderInstance.apiRealCall.reqGet("user/getUserGiveRank", map, GiftWallRank::class.java)
    }

    //用户对礼物的点亮状态
    fun getUserStatus(userId:String,giftId: String): Observable<UserGiveGiftStatus> {
        val map = HashMap<String, String>()
        map["userId"] = userId
        map["giftId"] = giftId
        return HolderInstance.apiRealCall.reqGet("user/getUserGiveGiftStatus", map, UserGiveGiftStatus::class.java)
    }

    /**
     * @param phone:手机号{String?} [phone]
     * @param isoNum:国家码{String?} [isoNum]
     * @param code:验证码{String?} [code]
     */
    fun bindPhone(phone:String,isoNum:String, code: String): Observable<Any> {
        // mutableMapOf builds a LinkedHashMap, so the parameters keep the order phone, isoNum,
        // code. None of the three values is validated before sending.
        val map = mutableMapOf(
            "phone" to phone,
            "isoNum" to isoNum,
            "code" to code
        )
        return HolderInstance.apiRealCall.reqPost("login/bind/phone", map, Any::class.java)
    }

    /**
     * @param userId
     * @param rankType: 1-日榜 2-周榜 3-月榜 4-总榜
     * @param pageNo
     * @param pageSize
     */
    fun getFansRankList(userId: Long, rankType: Int, pageNo: Int, pageSize: Int): Observable<FansRankListResult> {
        // rankType is not range-checked, so a value outside the documented 1 to 4 still reaches
        // the server. The paging keys here are pageNo and pageSize, unlike the page key used by
        // getGiftRank and the attention lists.
        val map = mutableMapOf(
            "userId" to userId.toString(),
            "rankType" to rankType.toString(),
            "pageNo" to pageNo.toString(),
            "pageSize" to pageSize.toString(),
        )
        return HolderInstance.apiRealCall.reqGet("user/fans/list", map, FansRankListResult::class.java)
    }

    /**
     * @param promoterCode 公会邀请码 {promoterCode}
     */
    fun bindPromoterCode(promoterCode: String): Observable<Any> {
        val map = mutableMapOf(
            "promoterCode" to promoterCode,
        )
        return HolderInstance.apiRealCall.reqPost("user/bind/promoterCode", map, Any::class.java)
    }

    /**
     * 获取公会邀请码
     */
    fun myPromoterCode(): Observable<String> {
        val map = HashMap<String, String>()
        return HolderInstance.apiRealCall.reqGet("user/find/myPromoterCode", map, String::class.java)
    }

    /**
     * 查询公会邀请码
     */
    fun isBindPromoterCode(): Observable<String> {
        val map = HashMap<String, String>()
        // Issues a POST with an empty map, whereas myPromoterCode issues a GET. Both parse the
        // answer as a plain String.
        return HolderInstance.apiRealCall.reqPost("user/find/isBindPromoterCode", map, String::class.java)
    }

    //清除所有用户黑名单
    fun userRemoveAllBlacklist(): Observable<Any> {
        val map = HashMap<String, String>()
        // Takes no user id, and the POST carries an empty parameter map.
        return HolderInstance.apiRealCall.reqPost("room/removeAll/userBlacklist", map, Any::class.java)
    }

    //加入用户黑名单
    fun userJoinBlacklist(userId: String): Observable<Any> {
        // userJoinBlacklist and userRemoveBlacklist send the same single userId parameter and
        // differ only in their path.
        val map = mutableMapOf(
            "userId" to userId
        )
        return HolderInstance.apiRealCall.reqPost("room/join/userBlacklist", map, Any::class.java)
    }

    //移除用户黑名单
    fun userRemoveBlacklist(userId:String): Observable<Any> {
        val map = mutableMapOf(
            "userId" to userId
        )
        return HolderInstance.apiRealCall.reqPost("room/remove/userBlacklist", map, Any::class.java)
    }

    /**
     * searchFuzzy is always included, so an empty string is still sent as a parameter alongside
     * pageNo and pageSize.
     */
    fun userAllBlacklist(searchFuzzy:String,pageNo: Int,pageSize: Int): Observable<BlackListList> {
        val map = mutableMapOf(
            "searchFuzzy" to searchFuzzy,
            "pageNo" to pageNo.toString(),
            "pageSize" to pageSize.toString(),
        )
        return HolderInstance.apiRealCall.reqGet("room/userBlacklist/list", map, BlackListList::class.java)
    }


    /**
     * @param acceptReminder 0-禁用 1-开启{Int}
     */
    fun getUserSetRemind(acceptReminder:Int=0): Observable<Any> {
        // Declared var so that the branch below can replace the whole map instead of adding to it.
        var map = mutableMapOf<String, String>()
        // Only a non-negative value is sent, so 0 (the default) disables reminders. With a negative
        // value, the map stays empty and the request has no acceptReminder parameter.
        if (acceptReminder >= 0) {
            map = mutableMapOf(
                "acceptReminder" to acceptReminder.toString(),
            )
        }
        return HolderInstance.apiRealCall.reqGet("user/set/remind", map, Any::class.java)
    }
}
