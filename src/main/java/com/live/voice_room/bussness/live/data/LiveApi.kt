/*
 * Wraps the live-room HTTP endpoints as Kotlin calls. Each method builds a map of string
 * parameters, sends it to one server path through the shared apiRealCall, and returns an RxJava
 * Observable. The reply arrives in one of three shapes, depending on the request method used: a
 * bean of the given class (reqGet/reqPost), a list of that class (reqGetList), or the raw
 * HttpResult wrapper (reqGetSubcode/reqPostSubcode). Numbers become decimal strings. Optional
 * values are usually left out of the map rather than sent as empty or zero. A few calls add RxJava
 * retry so a failed subscription is tried again. The only shared state is the apiRealCall held by
 * HolderInstance, which the import at the top makes visible to every method.
 */
package com.live.voice_room.bussness.live.data

import com.privador.library.util.http.ApiRealCall
import com.privador.library.util.http.basebean.HttpResult
import com.live.voice_room.bussness.live.data.LiveApi.HolderInstance.apiRealCall
import com.live.voice_room.bussness.live.data.bean.AgoraToken
import com.live.voice_room.bussness.live.data.bean.AnchorWheatListResult
import com.live.voice_room.bussness.live.data.bean.BlackListList
import com.live.voice_room.bussness.live.data.bean.Emoji
import com.live.voice_room.bussness.live.data.bean.FreeGiftInfoVo
import com.live.voice_room.bussness.live.data.bean.GiftInfo
import com.live.voice_room.bussness.live.data.bean.Joke
import com.live.voice_room.bussness.live.data.bean.ListGuard
import com.live.voice_room.bussness.live.data.bean.ListGuild
import com.live.voice_room.bussness.live.data.bean.LiveHandoverList
import com.live.voice_room.bussness.live.data.bean.LiveLianMaiManager
import com.live.voice_room.bussness.live.data.bean.LiveLianMaiTimeDouble
import com.live.voice_room.bussness.live.data.bean.LiveMicroSortList
import com.live.voice_room.bussness.live.data.bean.LivePersonList
import com.live.voice_room.bussness.live.data.bean.LiveRankList
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.data.bean.LiveRoomList
import com.live.voice_room.bussness.live.data.bean.LiveStatisticsBean
import com.live.voice_room.bussness.live.data.bean.MarryPollingResult
import com.live.voice_room.bussness.live.data.bean.MyGuild
import com.live.voice_room.bussness.live.data.bean.MyListGuard
import com.live.voice_room.bussness.live.data.bean.Noble
import com.live.voice_room.bussness.live.data.bean.OpenLiveTimeVo
import com.live.voice_room.bussness.live.data.bean.PackageInfo
import com.live.voice_room.bussness.live.data.bean.PkAcceptResult
import com.live.voice_room.bussness.live.data.bean.PkBaseInfo
import com.live.voice_room.bussness.live.data.bean.PkBuddyAnchorListVo
import com.live.voice_room.bussness.live.data.bean.PkBuddyMatchVo
import com.live.voice_room.bussness.live.data.bean.PkMatchBean
import com.live.voice_room.bussness.live.data.bean.PkRecord
import com.live.voice_room.bussness.live.data.bean.PkResult
import com.live.voice_room.bussness.live.data.bean.PkTop3InfoVo
import com.live.voice_room.bussness.live.data.bean.Prank
import com.live.voice_room.bussness.live.data.bean.PrankMy
import com.live.voice_room.bussness.live.data.bean.PriceGuard
import com.live.voice_room.bussness.live.data.bean.PullUrlResult
import com.live.voice_room.bussness.live.data.bean.SendGiftInfo
import com.live.voice_room.bussness.live.data.bean.SendJoke
import com.live.voice_room.bussness.live.data.bean.ShutUpVo
import com.live.voice_room.bussness.live.data.bean.VideoGuildRoomInfo
import com.live.voice_room.bussness.live.data.bean.VipMyVo
import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean
import com.live.voice_room.bussness.live.data.imresult.MarryChooseLoveNotice
import com.live.voice_room.bussness.live.data.imresult.MarryPairNotice
import com.live.voice_room.bussness.live.data.imresult.MarryPollingInfoNotice
import com.live.voice_room.bussness.live.data.imresult.MarryProcessChangerNotice
import com.live.voice_room.bussness.live.data.imresult.MarrySeatChangerNotice
import com.live.voice_room.bussness.live.features.packet.data.PacketData
import com.live.voice_room.util.UserUtil

import io.reactivex.Observable

import java.util.HashMap

/**
 * Keeps no fields of its own, so every LiveApi object sends its requests through the same
 * apiRealCall. The companion's instance gives callers one shared object to reach these methods.
 */
class LiveApi {

    /**
     * 是否开播
     */
    fun myLive(remind: Int = 2): Observable<HttpResult<String?>> {
        // The Subcode variant is typed to return the HttpResult wrapper itself, so the caller sees
        // the server's result object around a nullable String rather than an unwrapped bean. With
        // the default argument, remind goes out as "2".
        val params = mutableMapOf(
            "remind" to remind.toString(),
        )
        return apiRealCall.reqGetSubcode("room/my/live", params)
    }

    /**
     * 发起开播
     */
    fun liveStart(
        roomType: Int,
        coverImg: String,
        latitude: Double,
        longitude: Double,
        addressName: String?,
        roomName: String,
        openRoomTypeVo: OpenRoomTypeVo? = null,
        remind: Int = 2
    ): Observable<LiveRoomInfo> {
        // Only roomType, coverImg and roomName are always present. Every key added below passes a
        // check first, so a missing value leaves its key out of the request instead of sending an
        // empty or zero string.
        val params = mutableMapOf(
            "roomType" to roomType.toString(),
            "coverImg" to coverImg,
            "roomName" to roomName
        )
        // A null or "" addressName is not sent at all.
        if (!addressName.isNullOrEmpty()) {
            params["addressName"] = addressName
        }
        // The test is strictly greater than zero, so 0.0 and every negative coordinate leave the
        // key out. For example, latitude -33.9 with longitude 151.2 sends only longitude=151.2.
        if (latitude > 0) {
            params["latitude"] = latitude.toString()
        }
        if (longitude > 0) {
            params["longitude"] = longitude.toString()
        }
        // remind is sent on every call, after the optional keys, and defaults to 2.
        params["remind"] = remind.toString()
        // With a null openRoomTypeVo, none of the room-mode or payment keys are sent. With an
        // object, roomMode and paymentMode are always sent, and the keys after them depend on
        // those two values.
        openRoomTypeVo?.let {
            params["roomMode"] = openRoomTypeVo.roomMode.toString()
            params["paymentMode"] = openRoomTypeVo.paymentMode.toString()
            // A ticket price is sent only for a nonzero paymentMode with a positive price.
            // paymentMode 1 with ticketPrice 30 sends ticketPrice=30; paymentMode 0 with the same
            // price sends no ticketPrice key.
            if (openRoomTypeVo.paymentMode != 0 &&
                openRoomTypeVo.ticketPrice > 0
            ) {
                params["ticketPrice"] = openRoomTypeVo.ticketPrice.toString()
            }
            // deductTime is tied to paymentMode 2 alone. paymentMode 2 with deductTime 5 sends it,
            // while paymentMode 1 with deductTime 5 drops it.
            if (openRoomTypeVo.paymentMode == 2 &&
                openRoomTypeVo.deductTime > 0
            ) {
                params["deductTime"] = openRoomTypeVo.deductTime.toString()
            }
            // The password goes out only when it is non-empty and roomMode is 2. Any other
            // roomMode ignores a filled password.
            if (openRoomTypeVo.password.isNotEmpty()
                && openRoomTypeVo.roomMode == 2
            ) {
                params["password"] = openRoomTypeVo.password
            }
            // freeUserKey needs a positive value and a nonzero paymentMode. convertPaidRoom
            // applies the other payment rules here but never sends this key.
            if (openRoomTypeVo.freeUserKey > 0 && openRoomTypeVo.paymentMode != 0) {
                params["freeUserKey"] = openRoomTypeVo.freeUserKey.toString()
            }
        }
        // The server reply is parsed into LiveRoomInfo, the same bean liveVoiceStart returns from
        // this path.
        return apiRealCall.reqPost(
            "room/start/live",
            params,
            LiveRoomInfo::class.java,
        )
    }

    /**
     * 发起语聊房开播
     */
    fun liveVoiceStart(
        roomType: Int,
        coverImg: String?,
        roomName: String,
        roomTag: Int,
        subtitleName: String?,
        remind: Int = 2
    ): Observable<LiveRoomInfo> {
        // Posts to the same path as liveStart with a different key set: no coordinates or payment
        // settings, but an always-present roomTag and optional cover and subtitle.
        val params = mutableMapOf(
            "roomType" to roomType.toString(),
            "roomName" to roomName,
            "roomTag" to roomTag.toString(),
        )
        // coverImg is nullable here and dropped when null or empty, unlike liveStart, where it is
        // always sent.
        if (!coverImg.isNullOrEmpty()) {
            params["coverImg"] = coverImg
        }
        if (!subtitleName.isNullOrEmpty()) {
            params["subtitleName"] = subtitleName
        }
        params["remind"] = remind.toString()
        return apiRealCall.reqPost(
            "room/start/live",
            params,
            LiveRoomInfo::class.java,
        )
    }

    /**
     * 进入直播间
     */
    fun userEnter(
        roomId: Long,
        password: String?,
        agreeFlag: Int = 1
    ): Observable<HttpResult<String>> {
        // The map starts with roomId only; the other keys below are added in order.
        val params = mutableMapOf(
            "roomId" to roomId.toString(),
        )
        // Without a password the request carries only roomId and agreeFlag.
        if (!password.isNullOrEmpty()) {
            params["password"] = password
        }
        params["agreeFlag"] = agreeFlag.toString()
        // Returns the HttpResult wrapper, so the caller can read the server's result code itself
        // instead of getting a parsed bean.
        return apiRealCall.reqPostSubcode(
            "room/enter",
            params,
        )
    }

    /**
     * 退出直播间
     */
    fun userQuit(
        roomId: Long,
        enterRoomDuration: Long,
    ): Observable<Any> {
        // roomId is always posted. The stay duration is added only when it passes the check below.
        val params = mutableMapOf(
            "roomId" to roomId.toString(),
        )
        // A duration of 0 or less is not sent, so a quit with no measured stay posts roomId alone.
        // validDuration, by contrast, always sends its duration.
        if (enterRoomDuration > 0) {
            params["enterRoomDuration"] = enterRoomDuration.toString()
        }
        return apiRealCall.reqPost(
            "room/quit",
            params,
            Any::class.java,
        )
    }

    /**
     * 主播结束开播
     */
    fun anchorFinish(roomId: Long): Observable<Any> {
        // Only the room id is posted; the reply body is parsed as Any, so callers learn only
        // success or failure.
        val params = mutableMapOf(
            "roomId" to roomId.toString()
        )
        return apiRealCall.reqPost(
            "room/end/live",
            params,
            Any::class.java,
        )
    }

    /**
     * Pages with the keys page and size. query is added only when non-empty, so a null or "" query
     * builds the same map as the four-argument overload.
     */
    fun livePersonList(
        roomId: Long,
        type: Int,
        query: String?,
        page: Int,
        size: Int
    ): Observable<LivePersonList> {
        val params = mutableMapOf(
            "roomId" to roomId.toString(),
            "type" to type.toString(),
            "page" to page.toString(),
            "size" to size.toString(),
        )
        if (!query.isNullOrEmpty()) {
            params["query"] = query
        }
        return apiRealCall.reqGet(
            "room/person/list",
            params,
            LivePersonList::class.java,
        )
    }

    /**
     * Same path and paging keys as the overload above, but never sends a query key.
     */
    fun livePersonList(
        roomId: Long,
        type: Int,
        page: Int,
        size: Int
    ): Observable<LivePersonList> {
        val params = mutableMapOf(
            "roomId" to roomId.toString(),
            "type" to type.toString(),
            "page" to page.toString(),
            "size" to size.toString(),
        )
        return apiRealCall.reqGet(
            "room/person/list",
            params,
            LivePersonList::class.java,
        )
    }


    /**
     * This three-Int overload always asks with needOfflineRoom "1". A call with exactly three Ints
     * binds here, because the five-parameter overload needs at least four arguments.
     */
    fun getLiveInfo(
        roomType: Int,
        page: Int,
        size: Int,
    ): Observable<LiveRoomList> {
        val params: MutableMap<String, String> = HashMap()
        params["roomType"] = roomType.toString()
        params["page"] = page.toString()
        params["size"] = size.toString()
        params["needOfflineRoom"] = "1"
        return apiRealCall.reqGet(
            "room/live/list",
            params,
            LiveRoomList::class.java
        )
    }


    /**
     * Sends no roomType and fixes needOfflineRoom to "0", so it differs from the three-Int
     * overload in both the filter and the offline flag.
     */
    fun getLiveInfo(
        page: Int,
        size: Int,
    ): Observable<LiveRoomList> {
        val params: MutableMap<String, String> = HashMap()
        params["page"] = page.toString()
        params["size"] = size.toString()
        params["needOfflineRoom"] = "0"
        return apiRealCall.reqGet(
            "room/live/list",
            params,
            LiveRoomList::class.java
        )
    }

    /**
     * Chosen for four or five Int arguments, since roomTag has no default. roomTag, page and size
     * are always sent.
     */
    fun getLiveInfo(
        roomType: Int,
        roomTag: Int,
        page: Int,
        size: Int,
        needOfflineRoom: Int = 1
    ): Observable<LiveRoomList> {
        val params: MutableMap<String, String> = HashMap()
        // A negative roomType leaves the key out. For example, getLiveInfo(-1, 3, 1, 20, -1) sends
        // only roomTag=3, page=1 and size=20.
        if (roomType >= 0) {
            params["roomType"] = roomType.toString()
        }
        params["roomTag"] = roomTag.toString()
        params["page"] = page.toString()
        params["size"] = size.toString()
        // needOfflineRoom defaults to 1; passing any negative number omits the key entirely.
        if (needOfflineRoom >= 0) {
            params["needOfflineRoom"] = needOfflineRoom.toString()
        }
        return apiRealCall.reqGet(
            "room/live/list",
            params,
            LiveRoomList::class.java
        )
    }

    /**
     * Posts the room id and, when given, the new password to room/save/pwd.
     */
    fun roomPassword(roomId: Long, password: String): Observable<Any> {
        val params: MutableMap<String, String> = HashMap()
        params["roomId"] = roomId.toString()
        // An empty password posts roomId alone, with no password key.
        if (password.isNotEmpty()) {
            params["password"] = password
        }
        return apiRealCall.reqPost(
            "room/save/pwd",
            params,
            Any::class.java,
        )
    }

    fun getGifts(
        roomType: Int,
        validType: Int,
        giftLableId: Int
    ): Observable<List<GiftInfo>> {
        // All three filters are always sent. reqGetList parses the reply into a List of GiftInfo
        // rather than a single bean.
        val params: MutableMap<String, String> = HashMap()
        params["roomType"] = roomType.toString()//1.视频直播间，2.语聊房，3.游戏房
        params["validType"] = validType.toString()//0.全部 1.有效 2.过期
        params["giftLableId"] = giftLableId.toString()//1.送出热门礼物后产生排名变化的礼物，2.会在直播间发光对应的礼物等级的光效
        return apiRealCall.reqGetList(
            "gift/all", params,
            GiftInfo::class.java,
        )
    }

    fun getGifts(
        roomType: Int,
    ): Observable<List<GiftInfo>> {
        // Fixes validType to 1 and sends no giftLableId, so it asks the same path with one filter
        // fewer than the three-argument overload.
        val params: MutableMap<String, String> = HashMap()
        params["roomType"] = roomType.toString()//1.视频直播间，2.语聊房，3.游戏房
        params["validType"] = 1.toString()//0.全部 1.有效 2.过期
        return apiRealCall.reqGetList(
            "gift/all", params,
            GiftInfo::class.java,
        )
    }

    /**
     * 添加赠送礼物数量
     */
    fun addFreeGiftNum(quantity: Int = 1): Observable<Any> {
        // quantity defaults to 1, so a bare call adds one to the free-gift stock.
        val params: MutableMap<String, String> = HashMap()
        params["quantity"] = quantity.toString()
        // retry(3) resubscribes to the source after an error up to three times. The subscriber
        // receives onError only if the fourth subscription also fails.
        return apiRealCall.reqPost(
            "gift/addFreeGiftStock",
            params,
            Any::class.java
        ).retry(3)
    }

    /**
     * 获取免费赠送礼物信息
     */
    fun getFreeGiftInfo(): Observable<FreeGiftInfoVo> {
        // The map is empty, so the GET carries no parameters.
        val params: MutableMap<String, String> = HashMap()
        return apiRealCall.reqGet(
            "gift/getFreeActivityInfo",
            params,
            FreeGiftInfoVo::class.java
        )
    }

    /**
     * 送礼物
     */
    fun giftHandsel(
        receiveUserIds: String,
        giftId: Int,
        quantity: Int,//礼物数量
        roomId: Long,//直播间ID
        batterNum: Int,//连击数
        baseNum: Int//连击倍数
    ): Observable<SendGiftInfo> {
        // giveUserId is read from UserUtil.userId when this method runs, not when the returned
        // Observable is subscribed. A user change in between still sends the earlier id.
        // receiveUserIds is passed through as one string, exactly as given.
        val params: MutableMap<String, String> = HashMap()
        params["giveUserId"] = UserUtil.userId.toString()//赠送人id
        params["receiveUserIds"] = receiveUserIds//接收赠送人id
        params["giftId"] = giftId.toString()//礼物id
        params["quantity"] = quantity.toString()//礼物数量
        params["roomId"] = roomId.toString()//直播间ID
        params["batterNum"] = batterNum.toString()//连击数,在直播间送礼物，需要传入。
        params["baseNum"] = baseNum.toString()//礼物的基础倍数，在直播间送礼物，需要传入。
        return apiRealCall.reqPost(
            "gift/handsel",
            params,
            SendGiftInfo::class.java,
        )
    }

    /**
     * 搞笑恶搞礼物，救援礼物专用接口
     */
    fun prank_handsel_rescue(
        giftId: Int,
        quantity: Int,//礼物数量
        roomId: Long,//直播间ID
        pkMark: Int,
    ): Observable<Joke> {
        // Like giftHandsel, it takes the sender from UserUtil.userId but sends no receiver key.
        // The reply is parsed into Joke.
        val params: MutableMap<String, String> = HashMap()
        params["giveUserId"] = UserUtil.userId.toString()//赠送人id
        params["giftId"] = giftId.toString()//礼物id
        params["quantity"] = quantity.toString()//礼物数量
        params["roomId"] = roomId.toString()//直播间ID
        params["pkMark"] = pkMark.toString()//0 普通直播间赠送，1 pk赠送,2 pk对决
        return apiRealCall.reqPost(
            "prank/handsel/rescue",
            params,
            Joke::class.java,
        )
    }

    /**
     * 搞笑恶搞礼物列表
     */
    fun prank_gift_list(prankType: Int): Observable<List<Prank>> {
        // Sends the single prankType filter and parses the reply as a List of Prank.
        val params: MutableMap<String, String> = HashMap()
        params["prankType"] = prankType.toString()//0 主持人1 观众
        return apiRealCall.reqGetList("prank/gift/list", params, Prank::class.java)
    }

    /**
     * 送礼物
     */
    fun giftHandsel(
        receiveUserIds: String,
        giftId: Int,
        quantity: Int,//礼物数量
        roomId: Long,//直播间ID
        batterNum: Int,//连击数
        baseNum: Int,//连击倍数
        pkMark: Int,
        sameBatterId: String,//相同标识Id
        wholeWheatMark: String,//用于语聊房和连麦房找到相应礼物
        isSync: String,
        mysteryFlag: Int = 1//免费或者改价礼物是否匿名
    ): Observable<HttpResult<String>> {
        // This overload returns the HttpResult wrapper from reqPostSubcode instead of the
        // SendGiftInfo bean the six-argument version parses.
        val params: MutableMap<String, String> = HashMap()
        params["giveUserId"] = UserUtil.userId.toString()//赠送人id
        params["receiveUserIds"] = receiveUserIds//接收赠送人id
        params["giftId"] = giftId.toString()//礼物id
        params["quantity"] = quantity.toString()//礼物数量
        // roomId -1 is the only value treated as out-of-room. It sends scene=1 and no roomId key,
        // while 1234 sends roomId=1234. Any other negative value, such as -2, is still sent as
        // roomId.
        if (roomId == -1L) {
            params["scene"] = "1"//非直播间
        } else {
            params["roomId"] = roomId.toString()//直播间ID
        }
        params["batterNum"] = batterNum.toString()//连击数,在直播间送礼物，需要传入。
        params["baseNum"] = baseNum.toString()//礼物的基础倍数，在直播间送礼物，需要传入。
        params["pkMark"] = pkMark.toString()//pk送礼
        // sameBatterId, wholeWheatMark and isSync are sent on every call exactly as the caller
        // passed them, with no emptiness check.
        params["sameBatterId"] = sameBatterId
        params["wholeWheatMark"] = wholeWheatMark//用于语聊房和连麦房找到相应礼物
        params["isSync"] = isSync
        // mysteryFlag defaults to 1 when the caller leaves it out.
        params["mysteryFlag"] = mysteryFlag.toString()

        return apiRealCall.reqPostSubcode("gift/handsel", params)
    }


    /**
     * 送礼物（带packageMark）
     */
    fun giftHandsel2(
        receiveUserIds: String,
        giftId: Int,
        quantity: Int,//礼物数量
        roomId: Long,//直播间ID
        batterNum: Int,//连击数
        baseNum: Int,//连击倍数
        pkMark: Int,
        sameBatterId: String,//相同标识Id
        wholeWheatMark: String,//用于语聊房和连麦房找到相应礼物
        packageMark: String,
        isSync: String,
        mysteryFlag: Int = 1//免费或者改价礼物是否匿名
    ): Observable<HttpResult<String>> {
        // Builds the same map as the eleven-argument giftHandsel plus packageMark, so a change to
        // one usually belongs in the other too.
        val params: MutableMap<String, String> = HashMap()
        params["giveUserId"] = UserUtil.userId.toString()//赠送人id
        params["receiveUserIds"] = receiveUserIds//接收赠送人id
        params["giftId"] = giftId.toString()//礼物id
        params["quantity"] = quantity.toString()//礼物数量
        // Same out-of-room rule: only -1 swaps roomId for scene=1.
        if (roomId == -1L) {
            params["scene"] = "1"//非直播间
        } else {
            params["roomId"] = roomId.toString()//直播间ID
        }
        params["batterNum"] = batterNum.toString()//连击数,在直播间送礼物，需要传入。
        params["baseNum"] = baseNum.toString()//礼物的基础倍数，在直播间送礼物，需要传入。
        params["pkMark"] = pkMark.toString()//pk送礼
        params["sameBatterId"] = sameBatterId
        params["wholeWheatMark"] = wholeWheatMark//用于语聊房和连麦房找到相应礼物
        // packageMark is the only key this method adds beyond giftHandsel; it is always sent as
        // given.
        params["packageMark"] = packageMark
        params["isSync"] = isSync
        params["mysteryFlag"] = mysteryFlag.toString()
        return apiRealCall.reqPostSubcode("gift/handsel", params)
    }


    fun shangMaiApply(
        lianmaiType: Int,//1.视频 2.语聊
        roomId: String,
        lianmaiUserId: String,//用户Id
        lianmaiMode: Int,//连麦模式。用户直接连麦【0】（弹幕连麦），和主播发起连麦【1】
    ): Observable<Any> {
        // Room and user ids are Strings in this mic-queue group, while most room methods take Long
        // ids. Callers convert them before calling.
        val params = mutableMapOf(
            "lianmaiType" to lianmaiType.toString(),
            "roomId" to roomId,
            "lianmaiUserId" to lianmaiUserId,
            "lianmaiMode" to lianmaiMode.toString(),
        )
        return apiRealCall.reqPost(
            "lianmai/apply",
            params,
            Any::class.java,
        )
    }

    fun shangMaiAccept(
        lianmaiType: Int,//1.视频 2.语聊
        roomId: String,
        lianmaiUserId: String,//用户的id
    ): Observable<Any> {
        val params = mutableMapOf(
            "lianmaiType" to lianmaiType.toString(),
            "roomId" to roomId,
            "lianmaiUserId" to lianmaiUserId,
        )
        // retry(1) allows one resubscription after an error, so the subscriber sees onError only
        // after two failed subscriptions.
        return apiRealCall.reqPost(
            "lianmai/accept",
            params,
            Any::class.java,
        ).retry(1)
    }

    fun shangMaiRefuse(
        lianmaiType: Int,//1.视频 2.语聊
        roomId: String,
        lianmaiUserId: String,//用户的id
    ): Observable<Any> {
        val params = mutableMapOf(
            "lianmaiType" to lianmaiType.toString(),
            "roomId" to roomId,
            "lianmaiUserId" to lianmaiUserId,
        )
        // Refusal gets the same single retry as acceptance; the keys match shangMaiAccept and only
        // the path differs.
        return apiRealCall.reqPost(
            "lianmai/refuse",
            params,
            Any::class.java,
        ).retry(1)
    }

    //主观取消上麦
    fun shangMaiAudienceDown(
        roomId: String,
        lianmaiUserId: String,
    ): Observable<Any> {
        // Unlike apply, accept and refuse in this group, no lianmaiType key is sent, only the room
        // and user.
        val params = mutableMapOf(
            "roomId" to roomId,
            "lianmaiUserId" to lianmaiUserId,
        )
        return apiRealCall.reqPost(
            "lianmai/cancel/wait",
            params,
            Any::class.java,
        )
    }

    /**
     * 申请连麦
     */
    fun lianMaiApply(
        roomId: String,
        lianmaiUserId: String,//连麦用户id（当前需要连麦的用户ID）
    ): Observable<Any> {
        // The connect paths used by the lianMai methods are separate from the plain lianmai/apply
        // path used by shangMaiApply.
        val params = mutableMapOf(
            "roomId" to roomId,
            "lianmaiUserId" to lianmaiUserId,
        )
        return apiRealCall.reqPost(
            "lianmai/apply/connect",
            params,
            Any::class.java,
        )
    }

    fun lianMaiAccept(
        roomId: String,
        lianmaiUserId: String,//连麦用户id（当前需要连麦的用户ID）
    ): Observable<Any> {
        val params = mutableMapOf(
            "roomId" to roomId,
            "lianmaiUserId" to lianmaiUserId,
        )
        // Unlike shangMaiAccept, this accept has no retry, so one failure reaches the subscriber
        // directly.
        return apiRealCall.reqPost(
            "lianmai/accept/connect",
            params,
            Any::class.java,
        )
    }

    fun lianMaiRefuse(
        roomId: String,
        lianmaiUserId: String,//连麦用户id（当前需要连麦的用户ID）
    ): Observable<Any> {
        val params = mutableMapOf(
            "roomId" to roomId,
            "lianmaiUserId" to lianmaiUserId,
        )
        // Same keys as lianMaiAccept; no retry is applied here either.
        return apiRealCall.reqPost(
            "lianmai/refuse/connect",
            params,
            Any::class.java,
        )
    }

    fun lianMaiCancel(
        roomId: String,
        lianmaiUserId: String,//连麦用户id（当前需要连麦的用户ID）
        lianmaiMode: Int,//连麦模式。用户直接连麦【0】（弹幕连麦），和主播发起连麦【1】
    ): Observable<Any> {
        // lianmaiMode is sent as whatever Int the caller passes; the code does no range check on
        // it.
        val params = mutableMapOf(
            "roomId" to roomId,
            "lianmaiUserId" to lianmaiUserId,
            "lianmaiMode" to lianmaiMode.toString(),//1.用户主观取消 2.主播下麦 3.90秒倒计时用完
        )
        return apiRealCall.reqPost(
            "lianmai/cancel/connect",
            params,
            Any::class.java,
        )
    }


    fun lianMaiAudienceDown(
        roomId: String,
        lianmaiUserId: String,//连麦用户id（当前需要连麦的用户ID）
        lianmaiMode: Int,
    ): Observable<Any> {
        // Sends the same three keys as lianMaiCancel; only the server path differs.
        val params = mutableMapOf(
            "roomId" to roomId,
            "lianmaiUserId" to lianmaiUserId,
            "lianmaiMode" to lianmaiMode.toString(),//1.用户主观取消 2.主播下麦 3.90秒倒计时用完
        )
        return apiRealCall.reqPost(
            "lianmai/audience/down/connect",
            params,
            Any::class.java,
        )
    }

    //主播移除上麦队列
    fun lianMaiRemove(
        roomId: String,
        removeUserId: String,//连麦用户id（当前需要连麦的用户ID）
    ): Observable<Any> {
        // The user is sent under removeUserId here, not lianmaiUserId as in the other mic-queue
        // calls.
        val params = mutableMapOf(
            "roomId" to roomId,
            "removeUserId" to removeUserId,
        )
        return apiRealCall.reqPost(
            "lianmai/seq/remove",
            params,
            Any::class.java,
        )
    }


    fun lianMaiList(
        roomId: String,
        page: Int,
        size: Int
    ): Observable<LiveMicroSortList> {
        // Pages the mic queue with page and size keys and parses the reply into LiveMicroSortList.
        val params = mutableMapOf(
            "roomId" to roomId,
            "page" to page.toString(),
            "size" to size.toString(),
        )
        return apiRealCall.reqGet(
            "lianmai/list",
            params,
            LiveMicroSortList::class.java,
        )
    }

    fun lianMaiMicro(
        roomId: String,
        userId: Long,
        mikeStatus: Int,
    ): Observable<LiveMicroSortList> {
        // Posts the mikeStatus change and parses the reply into LiveMicroSortList, the same bean
        // that lianMaiList returns.
        val params = mutableMapOf(
            "roomId" to roomId,
            "userId" to userId.toString(),
            "mikeStatus" to mikeStatus.toString(),
        )
        return apiRealCall.reqPost(
            "lianmai/operate/mike",
            params,
            LiveMicroSortList::class.java,
        )
    }


    fun lianMaiTimeDouble(
        roomId: String,
        userId: Long
    ): Observable<LiveLianMaiTimeDouble> {
        // Posts the room and user to the time-doubling path and parses the reply into
        // LiveLianMaiTimeDouble.
        val params = mutableMapOf(
            "roomId" to roomId,
            "userId" to userId.toString(),
        )
        return apiRealCall.reqPost(
            "lianmai/time/doubled",
            params,
            LiveLianMaiTimeDouble::class.java,
        )
    }

    fun lianMaiManager(
        roomId: String,
        lianmaiDuration: Int,
        lianmaiStatus: Int
    ): Observable<Any> {
        // Writes the queue settings; lianMaiManagerReq reads them back as LiveLianMaiManager.
        val params = mutableMapOf(
            "roomId" to roomId,
            "lianmaiDuration" to lianmaiDuration.toString(),
            "lianmaiStatus" to lianmaiStatus.toString(),
        )
        return apiRealCall.reqPost(
            "lianmai/seq/manage",
            params,
            Any::class.java,
        )
    }


    fun lianMaiManagerReq(
        roomId: String,
    ): Observable<LiveLianMaiManager> {
        // Only the room id is sent when reading the queue settings.
        val params = mutableMapOf(
            "roomId" to roomId,
        )
        return apiRealCall.reqGet(
            "lianmai/get/seq",
            params,
            LiveLianMaiManager::class.java,
        )
    }

    fun pkRandomMatch(roomId: String): Observable<PkMatchBean> {
        // Starts a random PK match for the room; the reply is parsed into PkMatchBean.
        val params = mutableMapOf(
            "roomId" to roomId,
        )
        return apiRealCall.reqPost(
            "pk/random/match",
            params,
            PkMatchBean::class.java,
        )
    }

    fun pkAcceptCombat(roomId: String, acceptRoomId: String): Observable<PkAcceptResult> {
        // Same two keys as pkAcceptCombatNew, but a different path and a PkAcceptResult reply.
        val params = mutableMapOf(
            "roomId" to roomId,
            "acceptRoomId" to acceptRoomId,
        )
        return apiRealCall.reqPost(
            "pk/accept/combat",
            params,
            PkAcceptResult::class.java,
        )
    }

    //双方接受PK后发起的新接口
    fun pkAcceptCombatNew(roomId: String, acceptRoomId: String): Observable<PkBaseInfo> {
        // Sends the same keys as pkAcceptCombat; the reply is parsed into PkBaseInfo, the bean
        // pkCheck also returns.
        val params = mutableMapOf(
            "roomId" to roomId,
            "acceptRoomId" to acceptRoomId,
        )
        return apiRealCall.reqPost(
            "pk/accept/combat/new",
            params,
            PkBaseInfo::class.java,
        )
    }

    fun pkRefuseCombat(roomId: String, refuseRoomId: String): Observable<PkAcceptResult> {
        // The other room goes under refuseRoomId, and the reply reuses PkAcceptResult.
        val params = mutableMapOf(
            "roomId" to roomId,
            "refuseRoomId" to refuseRoomId,
        )
        return apiRealCall.reqPost(
            "pk/refuse/combat",
            params,
            PkAcceptResult::class.java,
        )
    }

    //取消pk匹配
    fun pkCancelCombat(roomId: String): Observable<Any> {
        // Cancels matching for the room; only roomId is posted.
        val params = mutableMapOf(
            "roomId" to roomId,
        )
        return apiRealCall.reqPost(
            "pk/cancel/combat",
            params,
            Any::class.java,
        )
    }

    //接受pk后主播端更新pk状态
    fun pkUpdateStatus(roomId: String, pkStatus: Int): Observable<Any> {
        // pkStatus is sent as the caller's Int, with no check.
        val params = mutableMapOf(
            "roomId" to roomId,
            "pkStatus" to pkStatus.toString(),
        )
        return apiRealCall.reqPost(
            "pk/update/status",
            params,
            Any::class.java,
        )
    }

    //pk结束
    fun pkFinish(roomId: String, oppositeRoomId: String): Observable<Any> {
        // The other side is sent as oppositeRoomId, a third key name for the peer room in the PK
        // calls.
        val params = mutableMapOf(
            "roomId" to roomId,
            "oppositeRoomId" to oppositeRoomId,
        )
        return apiRealCall.reqPost(
            "pk/end/combat",
            params,
            Any::class.java,
        )
    }

    /**
     * 获取所有的 PK 记录
     */
    fun pkRecord(anchorUserId: String): Observable<PkRecord> {
        // Unlike most PK calls, this is keyed by the anchor's user id rather than a room id.
        val params = mutableMapOf(
            "anchorUserId" to anchorUserId,
        )
        return apiRealCall.reqGet(
            "pk/record",
            params,
            PkRecord::class.java,
        )
    }

    /**
     * 获取PK状态
     */
    fun pkCheck(anchorUserId: String): Observable<PkBaseInfo> {
        // Reads the PK state by anchor user id from the accept/result path and parses it into
        // PkBaseInfo.
        val params = mutableMapOf(
            "anchorUserId" to anchorUserId,
        )
        return apiRealCall.reqGet(
            "pk/accept/result",
            params,
            PkBaseInfo::class.java,
        )
    }

    fun pkResult(roomId: String): Observable<PkResult> {
        val params = mutableMapOf(
            "roomId" to roomId,
        )
        // A POST, not a GET, even though it returns data: the PkResult bean for the room.
        return apiRealCall.reqPost(
            "pk/time/end",
            params,
            PkResult::class.java,
        )
    }

    /**
     * 获取可以语音pk的视频主播列表
     */
    fun pkBuddyAnchorList(
        pageNo: Int,
        pageSize: Int
    ): Observable<PkBuddyAnchorListVo> {
        // Pages with pageNo and pageSize, not the page and size keys used by the mic lists.
        val params = mutableMapOf(
            "pageNo" to pageNo.toString(),
            "pageSize" to pageSize.toString(),
        )
        return apiRealCall.reqGet(
            "pk/buddy/anchor/list",
            params,
            PkBuddyAnchorListVo::class.java,
        )
    }

    fun pkBuddyMatch(roomId: String, buddyUserId: String): Observable<PkBuddyMatchVo> {
        // The chosen anchor goes under buddyUserId; the reply is parsed into PkBuddyMatchVo.
        val params = mutableMapOf(
            "roomId" to roomId,
            "buddyUserId" to buddyUserId,
        )
        return apiRealCall.reqPost(
            "pk/buddy/match",
            params,
            PkBuddyMatchVo::class.java,
        )
    }

    /**
     * 获取前三pk主播的信息
     */
    fun getPkTop3Info(anchorUserId: String): Observable<PkTop3InfoVo> {
        // Keyed by the anchor's user id; the reply is parsed into PkTop3InfoVo.
        val params = mutableMapOf(
            "anchorUserId" to anchorUserId
        )
        return apiRealCall.reqGet(
            "pk/expend/rank",
            params,
            PkTop3InfoVo::class.java,
        )
    }

    /**
     * 房间修改公告
     */
    fun roomUpdateAnnouncement(roomId: String, announcement: String): Observable<Any> {
        // The announcement text is posted exactly as given.
        val params = mutableMapOf(
            "roomId" to roomId,
            "announcement" to announcement,
        )
        return apiRealCall.reqPost(
            "room/update/announcement",
            params,
            Any::class.java,
        )
    }

    /**
     * 修改房间title
     */
    fun roomUpdateTitle(roomId: String, roomName: String): Observable<Any>? {
        // The return type is declared nullable although the body always returns reqPost's result,
        // so Kotlin callers still have to handle null.
        val params = mutableMapOf(
            "roomId" to roomId,
            "roomName" to roomName,
        )
        return apiRealCall.reqPost(
            "room/update/title",
            params,
            Any::class.java,
        )
    }

    /**
     * 语聊房上麦
     */
    fun voiceShangMaiApply(
        roomId: String,
        lianmaiUserId: String,
        seatNum: Int,
        isManager: Int,
    ): Observable<Any>? {
        //manager需要有seatNum
        if (isManager == 1 && seatNum <= 0) {
            // A manager request without a positive seatNum returns null and sends nothing.
            // isManager 1 with seatNum 0 gives null, while isManager 0 with seatNum 0 sends a
            // request without seatNum. Callers must null-check before subscribing.
            return null
        }
        val params = mutableMapOf(
            "roomId" to roomId,
            "lianmaiUserId" to lianmaiUserId,
        )
        //非manager这个字段无效
        if (seatNum > 0) {
            // Seat 0 or below leaves the key out, so a non-manager request can go out with no
            // seat.
            params["seatNum"] = seatNum.toString()
        }
        // isManager is always sent, as the caller's Int.
        params["isManager"] = isManager.toString()//是否是管理员操作
        return apiRealCall.reqPost(
            "lianmai/voice/apply",
            params,
            Any::class.java,
        )
    }

    /**
     * 用户取消语聊房上麦申请
     */
    fun voiceShangMaiCancel(
        roomId: String,
        lianmaiUserId: String,
    ): Observable<Any> {
        // Withdraws the user's voice-room request with the room and user ids only.
        val params = mutableMapOf(
            "roomId" to roomId,
            "lianmaiUserId" to lianmaiUserId,
        )
        return apiRealCall.reqPost(
            "lianmai/voice/cancel",
            params,
            Any::class.java,
        )
    }

    /**
     * 清空语聊房上麦队列
     */
    fun voiceShangMaiClear(
        roomId: String
    ): Observable<Any> {
        // Empties the whole voice queue for the room; no user is named.
        val params = mutableMapOf(
            "roomId" to roomId,
        )
        return apiRealCall.reqPost(
            "lianmai/voice/empty/seq",
            params,
            Any::class.java,
        )
    }

    /**
     * 语聊房下麦
     */
    fun voiceLianMaiDown(
        roomId: String,
        lianmaiUserId: String,//连麦用户id（当前需要连麦的用户ID）
    ): Observable<Any> {
        // Takes the named user down from the voice-room mic.
        val params = mutableMapOf(
            "roomId" to roomId,
            "lianmaiUserId" to lianmaiUserId,
        )
        return apiRealCall.reqPost(
            "lianmai/voice/down/connect",
            params,
            Any::class.java,
        )
    }

    /**
     * 语聊房上麦
     */
    fun voiceLianMai(
        roomId: String,
        lianmaiUserId: String,//连麦用户id（当前需要连麦的用户ID）
        seatNum: Int,
    ): Observable<Any> {
        // seatNum is sent only when positive, the same rule as in voiceShangMaiApply, but there is
        // no null return here.
        val params = mutableMapOf(
            "roomId" to roomId,
            "lianmaiUserId" to lianmaiUserId,
        )
        if (seatNum > 0) {
            params["seatNum"] = seatNum.toString()
        }
        return apiRealCall.reqPost(
            "lianmai/voice/accept/connect",
            params,
            Any::class.java,
        )
    }

    /**
     * 查看语聊房麦上情况
     */
    fun voiceLianMaiList(roomId: String): Observable<List<VoiceLianmaiBean>> {
        val params = mutableMapOf(
            "roomId" to roomId,
        )
        // reqGetList parses the reply into a List of VoiceLianmaiBean, one element per entry the
        // server returns.
        return apiRealCall.reqGetList(
            "lianmai/voice/connect/list",
            params,
            VoiceLianmaiBean::class.java,
        )
    }

    /**
     * 获取语聊房上麦列表
     */
    fun voiceShangMaiList(
        roomId: String,
        page: Int,
        size: Int
    ): Observable<LiveMicroSortList> {
        // Pages the voice queue with page and size and reuses LiveMicroSortList, the video queue's
        // bean.
        val params = mutableMapOf(
            "roomId" to roomId,
            "page" to page.toString(),
            "size" to size.toString(),
        )
        return apiRealCall.reqGet(
            "lianmai/voice/list",
            params,
            LiveMicroSortList::class.java,
        )
    }

    /**
     * 获取开播详情
     */
    fun roomStatisticsBean(
        roomId: String
    ): Observable<LiveStatisticsBean> {
        // Reads the end-of-live counts for the room into LiveStatisticsBean.
        val params = mutableMapOf(
            "roomId" to roomId,
        )
        return apiRealCall.reqGet(
            "room/end/live/count",
            params,
            LiveStatisticsBean::class.java,
        )
    }

    /**
     * 获取推流开播地址
     */
    fun roomPublishStreamUrl(
        roomId: String
    ): Observable<String> {
        val params = mutableMapOf(
            "roomId" to roomId,
        )
        // The reply is parsed as a plain String rather than a bean.
        return apiRealCall.reqGet(
            "room/live/getpushUrl",
            params,
            String::class.java,
        )
    }

    /**
     * 直播间开播信息
     */
    fun roomPullStreamUrl(
        roomId: String
    ): Observable<PullUrlResult> {
        val params = mutableMapOf(
            "roomId" to roomId,
        )
        // Unlike the push URL, the pull info is parsed into the PullUrlResult bean.
        return apiRealCall.reqGet(
            "room/live/getpullUrl",
            params,
            PullUrlResult::class.java,
        )
    }

    /**
     * 主播获取开播是多久了
     */
    fun getOpenLiveTime(
        roomId: String,
    ): Observable<OpenLiveTimeVo> {
        val params = mutableMapOf(
            "roomId" to roomId,
        )
        // Reads the room/simple/info path and parses it as OpenLiveTimeVo.
        return apiRealCall.reqGet(
            "room/simple/info",
            params,
            OpenLiveTimeVo::class.java,
        )
    }

    /**
     * 房间用户黑名单列表
     * @param roomId 房间ID
     * @param searchFuzzy 搜索关键字
     * @param pageNo 页码
     * @param pageSize 页的数量
     */
    fun blackListList(
        roomId: Long,
        searchFuzzy: String,
        pageNo: Int,
        pageSize: Int
    ): Observable<BlackListList> {
        // searchFuzzy is always sent, even when empty, unlike getLivePersonList, which drops an
        // empty search.
        val params = mutableMapOf(
            "roomId" to roomId.toString(),
            "searchFuzzy" to searchFuzzy,
            "pageNo" to pageNo.toString(),
            "pageSize" to pageSize.toString(),
        )
        return apiRealCall.reqGet(
            "room/blacklist/list",
            params,
            BlackListList::class.java,
        )
    }

    /**
     * 添加黑名单
     * @param roomId 房间ID
     * @param userId 用户ID
     */
    fun blackListAdd(roomId: Long, userId: Long): Observable<Any> {
        // Posts the room and user ids to add a user to the room's blacklist.
        val params = mutableMapOf(
            "roomId" to roomId.toString(),
            "userId" to userId.toString(),
        )
        return apiRealCall.reqPost(
            "room/join/blacklist",
            params,
            Any::class.java,
        )
    }

    /**
     * 移除黑名单
     * @param roomId 房间ID
     * @param userId 用户ID
     */
    fun blackListRemove(roomId: Long, userId: Long): Observable<Any> {
        // Same keys as blackListAdd, with the remove path.
        val params = mutableMapOf(
            "roomId" to roomId.toString(),
            "userId" to userId.toString(),
        )
        return apiRealCall.reqPost(
            "room/remove/blacklist",
            params,
            Any::class.java,
        )
    }


    /**
     * 用户管理员列表
     * @param roomId 房间ID
     * @param searchFuzzy 搜索关键字
     */
    fun controlList(
        roomId: Long,
        searchFuzzy: String,
        pageNo: Int,
        pageSize: Int
    ): Observable<BlackListList> {
        // The manager list reuses the BlackListList bean, and its paging and search keys match
        // blackListList.
        val params = mutableMapOf(
            "roomId" to roomId.toString(),
            "searchFuzzy" to searchFuzzy,
            "pageNo" to pageNo.toString(),
            "pageSize" to pageSize.toString(),
        )
        return apiRealCall.reqGet(
            "room/manager/list",
            params,
            BlackListList::class.java,
        )
    }


    /**
     * 添加管理员
     * @param roomId 房间ID
     * @param userId 用户ID
     */
    fun controlAdd(roomId: Long, userId: Long): Observable<Any> {
        // Same room and user keys as the blacklist calls, on the manager path.
        val params = mutableMapOf(
            "roomId" to roomId.toString(),
            "userId" to userId.toString(),
        )
        return apiRealCall.reqPost(
            "room/join/manager",
            params,
            Any::class.java,
        )
    }

    /**
     * 移除管理员
     * @param roomId 房间ID
     * @param userId 用户ID
     */
    fun controlRemove(roomId: Long, userId: Long): Observable<Any> {
        // Removes a manager with the same two keys.
        val params = mutableMapOf(
            "roomId" to roomId.toString(),
            "userId" to userId.toString(),
        )
        return apiRealCall.reqPost(
            "room/remove/manager",
            params,
            Any::class.java,
        )
    }


    /**
     * 加入守护团
     * @param roomId 房间ID
     * @param guardianPriceId 团ID
     */
    fun joinGuard(roomId: Long, guardianPriceId: Int): Observable<HttpResult<String?>> {
        val params = mutableMapOf(
            "roomId" to roomId.toString(),
            "guardianPriceId" to guardianPriceId.toString(),
        )
        // Uses the Subcode POST, so the caller receives the HttpResult with its nullable String
        // payload.
        return apiRealCall.reqPostSubcode(
            "guardian/join",

            params,
        )
    }


    /**
     * 价格守护信息
     */
    fun priceGuard(): Observable<List<PriceGuard>> {
        // The map is empty; reqGetList parses every returned price entry into PriceGuard.
        val params = mutableMapOf<String, String>(
        )
        return apiRealCall.reqGetList(
            "guardian/price/all",
            params,
            PriceGuard::class.java
        )
    }


    /**
     * 我保护的主播信息
     */
    fun myListGuard(
        page: Int,
        size: Int
    ): Observable<MyListGuard> {
        // Pages with page and size; no room id is sent.
        val params = mutableMapOf(
            "page" to page.toString(),
            "size" to size.toString(),
        )
        return apiRealCall.reqGet(
            "guardian/my/list",
            params,
            MyListGuard::class.java,
        )
    }


    fun listGuard(
        roomId: Long,
        page: Int,
        size: Int
    ): Observable<ListGuard> {
        // Pages the guard list of one room with page and size.
        val params = mutableMapOf(
            "roomId" to roomId.toString(),
            "page" to page.toString(),
            "size" to size.toString(),
        )
        return apiRealCall.reqGet(
            "guardian/room/list",
            params,
            ListGuard::class.java,
        )
    }

    /**
     * 团列表
     */
    fun listGuild(
        searchFuzzy: String,
        page: Int,
        size: Int
    ): Observable<ListGuild> {
        // This overload sends the search text plus page and size keys to guild/list.
        val params = mutableMapOf(
            "searchFuzzy" to searchFuzzy,
            "page" to page.toString(),
            "size" to size.toString(),
        )
        return apiRealCall.reqGet(
            "guild/list",
            params,
            ListGuild::class.java,
        )
    }

    /**
     * 公会列表
     */
    fun listGuild(
        page: Int,
        size: Int
    ): Observable<ListGuild> {
        // Same path as the search overload, but the paging goes out as pageNo and pageSize, and no
        // search key is sent. The overload chosen decides which key names the server receives.
        val params = mutableMapOf(
            "pageNo" to page.toString(),
            "pageSize" to size.toString(),
        )
        return apiRealCall.reqGet(
            "guild/list",
            params,
            ListGuild::class.java,
        )
    }


    /**
     * 我的团信息
     */
    fun my_guild(): Observable<MyGuild> {
        // An empty GET; the reply is parsed into MyGuild.
        val params = mutableMapOf<String, String>(
        )
        return apiRealCall.reqGet(
            "guild/my/info",
            params,
            MyGuild::class.java,
        )
    }


    /**
     * 团申请加入
     * @param guildId 申请的团ID
     * @param role 角色【0 普通会员, 1 成员】
     */
    fun applyGuild(guildId: Int, role: Int): Observable<Any> {
        // Both ids go out as decimal strings; role is not range-checked.
        val params = mutableMapOf(
            "guildId" to guildId.toString(),
            "role" to role.toString(),
        )
        return apiRealCall.reqPost(
            "guild/join/apply",
            params,
            Any::class.java,
        )
    }


    /**
     * 我的恶搞礼物
     */
    fun prank_my(): Observable<List<PrankMy>> {
        val params = mutableMapOf<String, String>(
        )
        // No parameters; the reply is a List of PrankMy.
        return apiRealCall.reqGetList(
            "prank/my/list",
            params,
            PrankMy::class.java
        )
    }


    /**
     * 添加恶搞礼物
     */
    fun prank_add(
        giftId: String,
        themeContent: String,
        giftQuantity: String,
    ): Observable<Any> {
        // All three values arrive as Strings, so callers format the numbers themselves.
        val params = mutableMapOf(
            "giftId" to giftId,
            "themeContent" to themeContent,
            "giftQuantity" to giftQuantity
        )
        return apiRealCall.reqPost(
            "prank/add",
            params,
            Any::class.java,
        )
    }

    /**
     * 删除恶搞礼物
     */
    fun prank_del(id: String): Observable<Any> {
        // Deletes by the id string passed in.
        val params = mutableMapOf(
            "id" to id
        )
        return apiRealCall.reqPost(
            "prank/del",
            params,
            Any::class.java,
        )
    }


    /**
     * 修改恶搞礼物
     */
    fun prank_update(
        id: String,
        giftId: String,
        themeContent: String,
        giftQuantity: String,
    ): Observable<Any> {
        // Sends the id plus the same three fields as prank_add.
        val params = mutableMapOf(
            "id" to id,
            "giftId" to giftId,
            "themeContent" to themeContent,
            "giftQuantity" to giftQuantity
        )
        return apiRealCall.reqPost(
            "prank/update",
            params,
            Any::class.java,
        )
    }

    /**
     * 修改恶搞礼物排序
     */
    fun prank_update_seq(
        prankId: String,
        lineSeq: String,
    ): Observable<Any> {
        // The new order goes in lineSeq as the caller's string.
        val params = mutableMapOf(
            "prankId" to prankId,
            "lineSeq" to lineSeq
        )
        return apiRealCall.reqPost(
            "prank/update/seq",
            params,
            Any::class.java,
        )
    }

    /**
     * 获取room恶搞列表
     */
    fun prank_room_list(
        userId: String,
    ): Observable<List<PrankMy>> {
        // Lists another user's pranks by userId, reusing the PrankMy bean from prank_my.
        val params = mutableMapOf(
            "userId" to userId
        )
        return apiRealCall.reqGetList(
            "prank/room/list",
            params,
            PrankMy::class.java
        )
    }

    /**
     * 送恶搞礼物
     */
    fun prank_handsel(
        giveUserId: String,
        prankId: String,
        roomId: String,
        pkMark: String,
    ): Observable<SendJoke> {
        // Unlike prank_handsel_rescue, the sender id comes from the caller instead of UserUtil,
        // and pkMark is a String.
        val params = mutableMapOf(
            "giveUserId" to giveUserId,
            "prankId" to prankId,
            "roomId" to roomId,
            "pkMark" to pkMark,
        )
        return apiRealCall.reqPost(
            "prank/handsel",
            params,
            SendJoke::class.java,
        )
    }


    /**
     * 我的包裹
     * @param type 送活动礼物使用0的类型
     */
    fun package_list(type: Int = 1): Observable<List<PackageInfo>> {
        // The default type is 1, so a bare call asks for type=1.
        val params = mutableMapOf(
            "type" to type.toString()//1看直播，2.看活动，送活动礼物用0
        )
        return apiRealCall.reqGetList(
            "gift/my/package",
            params,
            PackageInfo::class.java
        )
    }


    fun redPacket(
        roomId: String,
        receiveUserId: String,
        type: String,
        diamondTotal: String,
        details: String,
    ): Observable<PacketData> {
        // Every value arrives as a String and is sent unchanged; the reply is parsed into
        // PacketData.
        val params = mutableMapOf(
            "roomId" to roomId,
            "receiveUserId" to receiveUserId,
            "type" to type,
            "diamondTotal" to diamondTotal,
            "details" to details,
        )
        return apiRealCall.reqPost(
            "redPacket/handsel",
            params,
            PacketData::class.java
        )
    }


    /**
     * 直播间榜单列表
     */
    fun getLiveRankList(
        rankTypeVp: Int,
        rankType: Int,
        roomId: Long,
        pageNo: Int,
        pageSize: Int
    ): Observable<LiveRankList> {
        // rankType, roomId and paging are always sent, whichever list path is chosen below.
        val params = mutableMapOf(
            "rankType" to rankType.toString(),
            "roomId" to roomId.toString(),
            "pageNo" to pageNo.toString(),
            "pageSize" to pageSize.toString()
        )
        // rankTypeVp only picks the path and is never sent. 0 selects rank/hawker/list and any
        // other value selects rank/popu/list; rankTypeVp 1 with rankType 2 sends rankType=2 to the
        // popu path.
        val url = if (rankTypeVp == 0) "rank/hawker/list" else "rank/popu/list"
        return apiRealCall.reqGet(
            url,
            params,
            LiveRankList::class.java,
        )
    }

    /**
     * 清空房间爱心值
     */
    fun cleanLiveHeart(roomId: Long): Observable<Any> {
        val params = mutableMapOf(
            "roomId" to roomId.toString()
        )
        return apiRealCall.reqPost(
            "room/empty/heart",
            params,
            Any::class.java,
        )
    }

    fun expression_list(): Observable<Emoji> {
        // Paging is fixed to the first page of 100 entries, so one call fetches at most what the
        // server returns for that page.
        val params = mutableMapOf(
            "pageNo" to "1",
            "pageSize" to "100"
        )
        return apiRealCall.reqGet(
            "expression/list",
            params,
            Emoji::class.java,
        )
    }

    fun noble_room_list(
        roomId: Long,
        pageNo: Int,
        pageSize: Int
    ): Observable<Noble> {
        // Pages the room's noble list with pageNo and pageSize.
        val params = mutableMapOf(
            "roomId" to roomId.toString(),
            "pageNo" to pageNo.toString(),
            "pageSize" to pageSize.toString()
        )
        return apiRealCall.reqGet(
            "noble/room/list",
            params,
            Noble::class.java,
        )
    }


    /**
     * 使用贵族体验卡
     */
    fun useNobleCard(giftId: Long): Observable<String> {
        // giftId is a Long here, while the gift-sending methods take it as Int; the reply is a
        // plain String.
        val params = mutableMapOf(
            "giftId" to giftId.toString(),
        )
        return apiRealCall.reqPost(
            "noble/useNobleExperienceCart",
            params,
            String::class.java,
        )
    }

    /**
     * 获取我的vip信息
     */
    fun getMyVipInfo(): Observable<VipMyVo> {
        // The map is empty, so the request carries no parameters.
        val params = mutableMapOf<String, String>(

        )
        return apiRealCall.reqGet(
            "person/vip/myvipInfo",
            params,
            VipMyVo::class.java,
        )
    }

    fun anchorWheatList(roomId: Long, pageNo: Int, pageSize: Int): Observable<AnchorWheatListResult> {
        // Pages with pageNo and pageSize; the reply is parsed into AnchorWheatListResult.
        val map = mutableMapOf(
            "roomId" to roomId.toString(),
            "pageNo" to pageNo.toString(),
            "pageSize" to pageSize.toString(),
        )
        return apiRealCall.reqGet(
            "room/paimai/list",
            map,
            AnchorWheatListResult::class.java,
        )
    }

    /**
     * 获取主播公会信息
     */
    fun guildRoomInfo(roomId: Long): Observable<VideoGuildRoomInfo> {
        // Sends only the room id; the reply is parsed into VideoGuildRoomInfo.
        val map = mutableMapOf(
            "roomId" to roomId.toString(),
        )
        return apiRealCall.reqGet(
            "room/find/panel/info",
            map,
            VideoGuildRoomInfo::class.java,
        )
    }

    /**
     * This endpoint differs from livePersonList, and the paging keys here are pageNo and pageSize
     * instead of page and size.
     */
    fun getLivePersonList(
        searchFuzzy: String?,
        roomId: Long,
        type: Int,
        pageNo: Int,
        pageSize: Int,
    ): Observable<LivePersonList> {
        // Starts empty, so searchFuzzy, when present, comes before the always-sent keys below.
        val params = mutableMapOf<String, String>()
        // A null or empty search is left out entirely.
        if (!searchFuzzy.isNullOrEmpty()) {
            params["searchFuzzy"] = searchFuzzy
        }
        params["roomId"] = roomId.toString()
        params["type"] = type.toString()
        params["pageNo"] = pageNo.toString()
        params["pageSize"] = pageSize.toString()
        return apiRealCall.reqGet(
            "room/person/simple/list",
            params,
            LivePersonList::class.java,
        )
    }

    /**
     * 结束按顿扣费直播
     */
    fun validDuration(roomId: Long, enterRoomDuration: Long): Observable<Any> {
        val params = mutableMapOf<String, String>()
        params["roomId"] = roomId.toString()
        // The duration is sent even when it is 0 or negative, unlike userQuit, which drops values
        // of 0 or less.
        params["enterRoomDuration"] = enterRoomDuration.toString()
        return apiRealCall.reqPost(
            "room/update/valid/duration",
            params,
            Any::class.java,
        )
    }

    /**
     * 心动值-换位
     */
    fun marryReplaceSeat(
        roomId: Long,
        upSeatNum: Int
    ): Observable<MarrySeatChangerNotice> {
        // The heartbeat calls parse their replies into notice classes from the imresult package
        // instead of the bean package.
        val params = mutableMapOf<String, String>()
        params["roomId"] = roomId.toString()
        params["upSeatNum"] = upSeatNum.toString()
        return apiRealCall.reqPost(
            "lianmai/heartbeat/seat/replace",
            params,
            MarrySeatChangerNotice::class.java,
        )
    }


    /**
     * 心动值-修改流程
     */
    fun marryReplaceProcess(
        roomId: Long,
        processMark: Int
    ): Observable<MarryProcessChangerNotice> {
        // processMark is sent as the caller's Int.
        val params = mutableMapOf<String, String>()
        params["roomId"] = roomId.toString()
        params["processMark"] = processMark.toString()
        return apiRealCall.reqPost(
            "lianmai/heartbeat/process/update",
            params,
            MarryProcessChangerNotice::class.java,
        )
    }

    /**
     * 心动值-开始选择是否心动
     */
    fun marryChooseLove(
        roomId: Long,
        optUserId: Long
    ): Observable<MarryChooseLoveNotice> {
        // The chosen user goes under optUserId; the reply is parsed into MarryChooseLoveNotice.
        val params = mutableMapOf<String, String>()
        params["roomId"] = roomId.toString()
        params["optUserId"] = optUserId.toString()
        return apiRealCall.reqPost(
            "lianmai/heartbeat/opt/user",
            params,
            MarryChooseLoveNotice::class.java,
        )
    }

    /**
     * 选择谁是心动对象或者结束本一轮匹配
     */
    fun marryAnchorPollingResult(
        roomId: Long
    ): Observable<List<MarryPollingResult>> {
        // Sends only roomId; reqGetList returns a List of MarryPollingResult.
        val params = mutableMapOf<String, String>()
        params["roomId"] = roomId.toString()
        return apiRealCall.reqGetList(
            "lianmai/heartbeat/connect/list",
            params,
            MarryPollingResult::class.java,
        )
    }

    /**
     * 公布心动对象
     */
    fun marryPublishLove(
        roomId: Long,
        puUserId: Long,
        pairUserId: Long
    ): Observable<MarryPairNotice> {
        // Both user ids are sent as decimal strings with the room id.
        val params = mutableMapOf<String, String>()
        params["roomId"] = roomId.toString()
        params["puUserId"] = puUserId.toString()
        params["pairUserId"] = pairUserId.toString()
        return apiRealCall.reqPost(
            "lianmai/heartbeat/result/publish",
            params,
            MarryPairNotice::class.java,
        )
    }

    /**
     * 获取全部信息(包括心动值的信息)
     */
    fun marryGetInfo(
        roomId: Long
    ): Observable<MarryPollingInfoNotice> {
        // Reads the heartbeat process info for the room into MarryPollingInfoNotice.
        val params = mutableMapOf<String, String>()
        params["roomId"] = roomId.toString()
        return apiRealCall.reqGet(
            "lianmai/heartbeat/get/process/info",
            params,
            MarryPollingInfoNotice::class.java,
        )
    }

    fun getLiveHandoverList(
        roomId: Long,
    ): Observable<LiveHandoverList> {
        // Only roomId is sent; the reply is parsed into LiveHandoverList.
        val params = mutableMapOf<String, String>()
        params["roomId"] = roomId.toString()
        return apiRealCall.reqGet(
            "room/handover/live",
            params,
            LiveHandoverList::class.java,
        )
    }

    /**
     * 修改欢迎状态
     */
    fun modifyWelcomeStatus(
        roomId: Long,
        welcomeStatus: Int,
    ): Observable<Any> {
        // welcomeStatus is passed through as an Int, with no range check.
        val params = mutableMapOf<String, String>()
        params["roomId"] = roomId.toString()
        params["welcomeStatus"] = welcomeStatus.toString()
        return apiRealCall.reqPost(
            "room/update/welcomeStatus",
            params,
            Any::class.java,
        )
    }

    /**
     * 修改欢迎词
     */
    fun modifyWelcomeWords(
        roomId: Long,
        welcomeWords: String,
    ): Observable<Any> {
        // The words are posted exactly as given.
        val params = mutableMapOf<String, String>()
        params["roomId"] = roomId.toString()
        params["welcomeWords"] = welcomeWords
        return apiRealCall.reqPost(
            "room/update/welcomeWords",
            params,
            Any::class.java,
        )
    }

    /**
     * 发送千里传音信息
     */
    fun sendThousandMsg(
        roomId: Long,
        giftId: Int,
        content: String,
    ): Observable<Any> {
        // The room id, gift id and message content are always sent together.
        val params = mutableMapOf<String, String>()
        params["roomId"] = roomId.toString()
        params["giftId"] = giftId.toString()
        params["content"] = content
        return apiRealCall.reqPost(
            "gift/useQianLiChuanYin",
            params,
            Any::class.java,
        )
    }


    /**
     * 邀请免费用户进入房间
     */
    fun inviteFreeUser(
        userIds: String,
    ): Observable<Any> {
        val params = mutableMapOf<String, String>()
        // userIds is one string sent as given; no room id is included.
        params["userIds"] = userIds
        return apiRealCall.reqPost(
            "room/inviteFreeUser",
            params,
            Any::class.java,
        )
    }


    /**
     * 主播及房间管理员发送按分钟计费时通知服务器扣费
     */
    fun deductionPrice(
        roomId: Long,
    ): Observable<String> {
        // Only the room id is posted; the reply is parsed as a plain String.
        val params = mutableMapOf<String, String>()
        params["roomId"] = roomId.toString()
        return apiRealCall.reqPost(
            "room/paidRoom/deduction",
            params,
            String::class.java,
        )
    }

    /**
     * 修改房间门票价格
     */
    fun updatePaymentConfigPrice(
        roomId: Long,
        ticketPrice: Long,
    ): Observable<Any> {
        // Sends the new ticket price for the room, with no positivity check, unlike the price rule
        // in convertPaidRoom.
        val params = mutableMapOf<String, String>()
        params["roomId"] = roomId.toString()
        params["ticketPrice"] = ticketPrice.toString()
        return apiRealCall.reqPost(
            "room/updatePaymentConfigPrice",
            params,
            Any::class.java,
        )
    }

    /**
     * 转换付费房间
     */
    fun convertPaidRoom(
        roomId: Long,
        openRoomTypeVo: OpenRoomTypeVo?
    ): Observable<Any> {
        // With a null openRoomTypeVo, only roomId is posted.
        val params = mutableMapOf<String, String>()
        params["roomId"] = roomId.toString()
        // Mirrors the room-type rules in liveStart: roomMode and paymentMode are always sent once
        // the object exists.
        openRoomTypeVo?.let {
            params["roomMode"] = openRoomTypeVo.roomMode.toString()
            params["paymentMode"] = openRoomTypeVo.paymentMode.toString()
            // For example, paymentMode 1 with ticketPrice 20 sends ticketPrice=20, while
            // paymentMode 0 drops it.
            if (openRoomTypeVo.ticketPrice > 0 &&
                openRoomTypeVo.paymentMode != 0
            ) {
                params["ticketPrice"] = openRoomTypeVo.ticketPrice.toString()
            }
            // Only paymentMode 2 carries deductTime, and only when the value is positive.
            if (openRoomTypeVo.deductTime > 0 &&
                openRoomTypeVo.paymentMode == 2
            ) {
                params["deductTime"] = openRoomTypeVo.deductTime.toString()
            }
            // The password is sent only for roomMode 2; unlike liveStart, no freeUserKey follows.
            if (openRoomTypeVo.password.isNotEmpty()
                && openRoomTypeVo.roomMode == 2
            ) {
                params["password"] = openRoomTypeVo.password
            }
        }
        return apiRealCall.reqPost(
            "room/convert/room",
            params,
            Any::class.java,
        )
    }

    /**
     * 获取房间付费配置
     */
    fun getPaymentConfigByRoomId(
        roomId: Long,
    ): Observable<OpenRoomTypeVo> {
        val params = mutableMapOf<String, String>()
        params["roomId"] = roomId.toString()
        // Returns the OpenRoomTypeVo type that liveStart and convertPaidRoom take as input.
        return apiRealCall.reqGet(
            "room/getPaymentConfigByRoomId",
            params,
            OpenRoomTypeVo::class.java,
        )
    }

    /**
     * 禁言列表
     */
    fun getShutUpList(
        roomId: Long,
        searchFuzzy: String = "",
        pageNo: Int,
        pageSize: Int
    ): Observable<ShutUpVo> {
        // searchFuzzy defaults to "" and is always put in the map.
        val map = mutableMapOf(
            "roomId" to roomId.toString(),
            "searchFuzzy" to searchFuzzy,
            "pageNo" to pageNo.toString(),
            "pageSize" to pageSize.toString()
        )
        return apiRealCall.reqGet(
            "room/mute/list",
            map,
            ShutUpVo::class.java,
        )
    }

    /**
     * 添加禁言
     */
    fun shutUpAdd(roomId: Long, userId: Long): Observable<Any> {
        // Posts the room and user to add a mute.
        val params = mutableMapOf(
            "roomId" to roomId.toString(),
            "userId" to userId.toString(),
        )
        return apiRealCall.reqPost(
            "room/join/mute",
            params,
            Any::class.java,
        )
    }

    /**
     * 移除禁言
     */
    fun shutUpRemove(roomId: Long, userId: Long): Observable<Any> {
        // Same two keys as shutUpAdd, with the remove path.
        val params = mutableMapOf(
            "roomId" to roomId.toString(),
            "userId" to userId.toString(),
        )
        return apiRealCall.reqPost(
            "room/remove/mute",
            params,
            Any::class.java,
        )
    }

    /**
     * 判断用户是否有神秘人权限
     */
    fun checkOpenMysteryMan(roomId: Long): Observable<Any> {
        val map = mutableMapOf(
            "roomId" to roomId.toString(),
        )
        // The reply is parsed as Any, so callers learn only whether the request succeeded or
        // failed.
        return apiRealCall.reqGet(
            "room/check/mysteryManAuthority",
            map,
            Any::class.java,
        )
    }


    fun getSwToken(roomId: String, userId: String? = null): Observable<AgoraToken> {
        val map = mutableMapOf(
            "roomId" to roomId,
        )
        // Only a non-null userId is sent; with the default, the request carries roomId alone.
        if (userId != null) {
            map["userId"] = userId
        }
        // retry(2) resubscribes after an error up to two times, so onError reaches the subscriber
        // only after three failed subscriptions.
        return apiRealCall.reqGet(
            "room/live/getswToken",
            map,
            AgoraToken::class.java,
        ).retry(2)
    }

    /**
     * 语音房获取自动连麦状态
     */
    fun voiceAutoStatus(roomId: String): Observable<String> {
        val map = mutableMapOf(
            "roomId" to roomId,
        )
        // Reads the auto-mic state for the room; the reply is a plain String.
        return apiRealCall.reqGet(
            "lianmai/voice/getLianmaiAutoStatus",
            map,
            String::class.java,
        )
    }

    /**
     * 语音房自动连麦～状态
     *
     * lianmaiAutoAnchor	int	0:不允许主播自动切换到连麦音模式
     *                         1:允许主播自动切换到连麦音模式
     * lianmaiAutoUser	int	0:不允许用户自动上麦
     *                      1:允许用户自动上麦
     *
     */
    fun voiceAutoUpdateStatus(
        roomId: String,
        lianmaiAutoAnchor: Int?,
        lianmaiAutoUser: Int?
    ): Observable<String> {
        val map = mutableMapOf(
            "roomId" to roomId,
        )
        // A null argument leaves its key out, so each setting can be sent on its own. For example,
        // (room, 1, null) posts roomId and lianmaiAutoAnchor=1 only. The string template produces
        // the same text as toString.
        if (lianmaiAutoAnchor != null) {
            map["lianmaiAutoAnchor"] = "$lianmaiAutoAnchor"
        }
        if (lianmaiAutoUser != null) {
            map["lianmaiAutoUser"] = "$lianmaiAutoUser"
        }
        return apiRealCall.reqPost(
            "lianmai/voice/updateLianmaiAutoStatus",
            map,
            String::class.java,
        )
    }

    /**
     * 语音房用户自动上麦
     */
    fun voiceAutoLinkerAnchor(
        roomId: String,
        lianmaiUserId: String
    ): Observable<Any> {
        val map = mutableMapOf(
            "roomId" to roomId,
            "lianmaiUserId" to lianmaiUserId
        )
        // Same keys as voiceAutoLinkerUser; the two differ only in server path.
        return apiRealCall.reqPost(
            "lianmai/voice/antoConnectAnchor",
            map,
            Any::class.java,
        )
    }

    /**
     * 语音房主播自动连麦
     */
    fun voiceAutoLinkerUser(
        roomId: String,
        lianmaiUserId: String
    ): Observable<Any> {
        val map = mutableMapOf(
            "roomId" to roomId,
            "lianmaiUserId" to lianmaiUserId
        )
        // Sends the room and user ids unchanged.
        return apiRealCall.reqPost(
            "lianmai/voice/antoConnectUser",
            map,
            Any::class.java,
        )
    }

    /**
     * Holds the single LiveApi and the one ApiRealCall that every method in this class reaches
     * through the apiRealCall import at the top of the file. Both are created once, when the
     * object is first accessed.
     */
    object HolderInstance {
        /**
         * Created before apiRealCall in the object's initializer. That order is harmless because
         * LiveApi's constructor never touches apiRealCall; its methods read it only when called.
         */
        private val instance = LiveApi()
        /**
         * Every LiveApi method sends through this object via the import at the top, including
         * methods on LiveApi objects built with the public constructor.
         */
        val apiRealCall = ApiRealCall()
        fun getInstance(): LiveApi {
            return instance
        }
    }

    /**
     * Delegates to HolderInstance, so the first use of either getInstance() or instance creates
     * the shared LiveApi and its ApiRealCall.
     */
    companion object {
        @JvmStatic fun getInstance() = instance
        /**
         * Without the renamed getter, the property would also compile to getInstance() and clash
         * with the function above on the JVM; Java sees it as instanceValue() instead.
         */
        @get:JvmName("instanceValue")
        @JvmStatic
        val instance: LiveApi
            get() = HolderInstance.getInstance()
    }
}
