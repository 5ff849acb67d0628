package com.live.voice_room.bussness.live.features.box.data

import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.features.box.data.bean.KoiConfig
import com.live.voice_room.bussness.live.features.box.data.bean.KoiLottery
import com.live.voice_room.bussness.live.features.box.data.bean.KoiRank
import com.live.voice_room.bussness.live.features.box.data.bean.PropExchangeVo
import io.reactivex.Observable

/**
 * 定义活动的相关接口；
 */

class ActivityKoiApi {

  /**
   * 获取金锣锣配置
   * @param scene Int 场景 1精细；2精锐
   * @param roomId Long 房间id，若为主播抽，需要传主播抽所在房间
   */
  fun getConfig(scene: Int, roomId: Long): Observable<KoiConfig> {
    // All parameters go as strings; the config and record endpoints are read with GET, while
    // lottery is sent with POST.
    return LiveApi.HolderInstance.apiRealCall.reqGet(
      HolderInstance.config,
      mutableMapOf("scene" to scene.toString(), "roomId" to roomId.toString()),
      KoiConfig::class.java,
    )
  }

  /**
   * 金锣锣抽奖
   * @param scene Int 场景 1精细；2精锐
   * @param lotteryNum Int 抽奖次数 1 ；使用模式为单抽；10 ；使用模式为10 连抽
   * @param roomId Long 房间id，若为主播抽，需要传主播抽所在房间
   */
  fun lottery(scene: Int, lotteryNum: Int, roomId: Long): Observable<KoiLottery> {
    // Per the doc, lotteryNum is 1 for a single draw or 10 for ten draws in a row.
    return LiveApi.HolderInstance.apiRealCall.reqPost(
      HolderInstance.lottery,
      mutableMapOf(
        "scene" to scene.toString(), "lotteryNum" to lotteryNum.toString(), "roomId" to roomId.toString()
      ),
      KoiLottery::class.java,
    )
  }

  /**
   * 结算记录
   * @param  queryTag Int 查询类型 1-查询今日 ， 2-查询昨日 ，3-查询所有 ， 4-查询个人
   * @param  scene Int 场景 1精细；2精锐
   */
  fun record(queryTag: Int, scene: Int): Observable<List<KoiRank>> {
    // The endpoint answers with a list, parsed item by item into KoiRank.
    return LiveApi.HolderInstance.apiRealCall.reqGetList(
      HolderInstance.record,
      mutableMapOf("queryTag" to queryTag.toString(), "scene" to scene.toString()),
      KoiRank::class.java,
    )
  }

  /** 道具兑换
   * @param goodsFlag 商品标识
   * @param exchangeNum 兑换的数量
   */
  fun propExchange(goodsFlag:String,exchangeNum:Int): Observable<PropExchangeVo> {
    // goodsFlag is sent as given, without conversion.
    return LiveApi.HolderInstance.apiRealCall.reqPost(
      HolderInstance.propExchange,
      mutableMapOf("goodsFlag" to goodsFlag, "exchangeNum" to exchangeNum.toString()),
      PropExchangeVo::class.java,
    )
  }

  /** 单例同伴 */
  companion object {
    /**
     * Reads the holder's var on each access, so reassigning HolderInstance.instance changes what
     * every caller gets.
     */
    fun getInstance() = instance
    @get:JvmName("instanceValue")
    val instance: ActivityKoiApi
      get() {
        return HolderInstance.instance
      }
  }

  object HolderInstance {
    var instance: ActivityKoiApi = ActivityKoiApi()

    /**
     * These paths are vars and may be reassigned while running; propExchange is a compile-time
     * constant.
     */
    var config: String = "activity/jinli/once/config"   // 获取金锣锣配置
    var lottery: String = "activity/jinli/lottery"   // 金锣锣抽奖
    var record: String = "activity/jinli/user/record"   // 结算记录
    const val propExchange = "mall/goods/exchange"
    const val propList = "mall/goods/list"


  }

}
