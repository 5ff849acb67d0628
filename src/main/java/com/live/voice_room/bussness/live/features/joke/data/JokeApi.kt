/*
 * Builds request parameter maps for the joke feature's server calls and sends them through
 * LiveApi's shared apiRealCall, returning RxJava Observables. Every value is turned into a string
 * before it goes into a HashMap, and optional arguments are added only when non-null. A single
 * JokeApi instance lives in HolderInstance, which also holds the endpoint paths the methods call.
 * List endpoints go through reqGetList with an item class, jokeSendMenu uses reqGet, and the rest
 * use reqPost, parsing into SendJokeResult or Any.
 */
package com.live.voice_room.bussness.live.features.joke.data

import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeGiftBean
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeItemBean
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeRoomBean
import com.live.voice_room.util.UserUtil
import io.reactivex.Observable

class JokeApi {

  companion object {
    fun getInstance() = instance
    /**
     * Renames the Java getter so it does not clash with getInstance() declared above; both return
     * the same holder instance.
     */
    @get:JvmName("instanceValue")
    val instance: JokeApi
      get() = HolderInstance.instance
  }

  /**
   * Holds the singleton and the endpoint paths; sendJokeApi is a var while the other paths are
   * compile-time constants.
   */
  object HolderInstance {
    var instance = JokeApi()

    // 送惊喜的接口
    var sendJokeApi = "prank/handsel"

    //我的捉弄列表
    const val jokeListApi = "prank/my/list"

    //捉弄房间列表
    const val jokeRoomListApi = "prank/room/list"

    //捉弄房间列表
    const val jokeVoiceListApi = "prank/voiceRoomList"

    //捉弄添加
    const val jokeAddApi = "prank/add"

    //捉弄修改
    const val jokeUpdateApi = "prank/update"
    //捉弄排序
    const val jokeUpdateSeqApi = "prank/update/seq"

    //捉弄删除
    const val jokeDelApi = "prank/del"

    //捉弄礼物列表
    const val jokeGiftListApi = "prank/gift/list"

    //捉弄菜单
    const val jokeSendMenuApi = "prank/sendPrank"

    //捉弄屏蔽
    const val jokeShieldApi = "prank/shieldPrank"

    //赠送救场接口
    const val sendJokeSaveApi = "prank/handsel/rescue"
  }

  fun sendJoke(
    receiveUserId: Long,
    giveUserId: String,
    prankId: String,
    roomId: String,
    pkMark: String
  ): Observable<SendJokeResult> {
    // Only receiveUserId needs converting here; the other arguments are already strings and pass
    // through as given.
    val params = hashMapOf<String, String>()
    params["receiveUserId"] = receiveUserId.toString()
    params["giveUserId"] = giveUserId
    params["prankId"] = prankId
    params["roomId"] = roomId
    params["pkMark"] = pkMark
    return LiveApi.HolderInstance.apiRealCall
      .reqPost(HolderInstance.sendJokeApi, params, SendJokeResult::class.java)
  }

  fun sendJokeSave(
    receiveUserId: Long, giftId: Int, quantity: Int, roomId: Long,
    pkMark: Int
  ): Observable<SendJokeResult> {
    val params = hashMapOf<String, String>()
    // The giver is always the current UserUtil.userId, not a caller argument, unlike sendJoke
    // where the caller supplies giveUserId.
    params["giveUserId"] = UserUtil.userId.toString()
    params["receiveUserId"] = receiveUserId.toString()
    params["giftId"] = giftId.toString()
    params["quantity"] = quantity.toString()
    params["roomId"] = roomId.toString()
    params["pkMark"] = pkMark.toString()
    return LiveApi.HolderInstance.apiRealCall
      .reqPost(HolderInstance.sendJokeSaveApi, params, SendJokeResult::class.java)
  }

  fun jokeList(): Observable<MutableList<JokeItemBean>> {
    // Sends no parameters and parses the response as a list of JokeItemBean.
    val params = hashMapOf<String, String>()
    return LiveApi.HolderInstance.apiRealCall
      .reqGetList(HolderInstance.jokeListApi, params, JokeItemBean::class.java)
  }

  @Deprecated(message = "使用下面的jokeRoomList")
  fun jokeRoomList(userId: String): Observable<MutableList<JokeItemBean>> {
    // Calls the older room-list endpoint by user id and yields JokeItemBean items, not the
    // JokeRoomBean of the overload below.
    val params = hashMapOf<String, String>()
    params["userId"] = userId
    return LiveApi.HolderInstance.apiRealCall
      .reqGetList(HolderInstance.jokeRoomListApi, params, JokeItemBean::class.java)
  }

  /**
   * Queries by room on the voice-room endpoint; userId is sent only when non-null, so
   * jokeRoomList(5) sends just roomId=5.
   */
  fun jokeRoomList(roomId: Long, userId: Long? = null): Observable<MutableList<JokeRoomBean>> {
    val params = hashMapOf<String, String>()
    params["roomId"] = roomId.toString()
    userId?.apply {
      params["userId"] = userId.toString()
    }
    return LiveApi.HolderInstance.apiRealCall
      .reqGetList(HolderInstance.jokeVoiceListApi, params, JokeRoomBean::class.java)
  }

  fun jokeAdd(giftId: String, themeContent: String, giftQuantity: String): Observable<Any> {
    val params = hashMapOf<String, String>()
    params["giftId"] = giftId
    params["themeContent"] = themeContent
    params["giftQuantity"] = giftQuantity
    return LiveApi.HolderInstance.apiRealCall
      .reqPost(HolderInstance.jokeAddApi, params, Any::class.java)
  }

  /**
   * Takes the same fields as jokeAdd plus the id of the entry to change, all posted to the update
   * path.
   */
  fun jokeUpdate(
    id: String,
    giftId: String,
    themeContent: String,
    giftQuantity: String
  ): Observable<Any> {
    val params = hashMapOf<String, String>()
    params["id"] = id
    params["giftId"] = giftId
    params["themeContent"] = themeContent
    params["giftQuantity"] = giftQuantity
    return LiveApi.HolderInstance.apiRealCall
      .reqPost(HolderInstance.jokeUpdateApi, params, Any::class.java)
  }

  //捉弄列表 排序
  fun jokeUpdateSeq(prankId: String, lineSeq: String): Observable<Any> {
    // Posts the entry id and its new position value as given, with the response typed as Any.
    val params = hashMapOf<String, String>()
    params["prankId"] = prankId
    params["lineSeq"] = lineSeq
    return LiveApi.HolderInstance.apiRealCall
      .reqPost(HolderInstance.jokeUpdateSeqApi, params, Any::class.java)
  }

  fun jokeDel(id: String): Observable<Any> {
    val params = hashMapOf<String, String>()
    params["id"] = id
    return LiveApi.HolderInstance.apiRealCall
      .reqPost(HolderInstance.jokeDelApi, params, Any::class.java)
  }

  /**
   * With prankType null the map stays empty; jokeGiftList(2) sends prankType=2.
   */
  fun jokeGiftList(prankType: Int? = null): Observable<MutableList<JokeGiftBean>> {
    val params = hashMapOf<String, String>()
    prankType?.apply {
      params["prankType"] = prankType.toString()
    }
    return LiveApi.HolderInstance.apiRealCall
      .reqGetList(HolderInstance.jokeGiftListApi, params, JokeGiftBean::class.java)
  }

  /**
   * Uses a GET request, unlike the other single-result calls, which POST; userId is optional as in
   * jokeRoomList.
   */
  fun jokeSendMenu(roomId: Long, userId: Long? = null): Observable<Any> {
    val params = hashMapOf<String, String>()

    params["roomId"] = roomId.toString()
    userId?.apply {
      params["userId"] = userId.toString()
    }

    return LiveApi.HolderInstance.apiRealCall
      .reqGet(HolderInstance.jokeSendMenuApi, params, Any::class.java)
  }

  /**
   * Posts the entry id and updateStatus as strings, with the response typed as Any.
   */
  fun jokeShield(id: Long, updateStatus: Int): Observable<Any> {
    val params = hashMapOf<String, String>()

    params["id"] = id.toString()
    params["updateStatus"] = updateStatus.toString()

    return LiveApi.HolderInstance.apiRealCall
      .reqPost(HolderInstance.jokeShieldApi, params, Any::class.java)
  }


}
