/*
 * Result of a prop exchange: the user's prop total and diamond balance, how many props were given,
 * and an optional gift granted with them, null unless the response carries one.
 */
package com.live.voice_room.bussness.live.features.box.data.bean

class PropExchangeVo {
  var personDecorationType: Int   =0   //（用户领取道具类型，0替换，1角标
  var surplusNum: Int          =0       //（本身持有道具总数（包括兑换前的
  var diamondBalance: Long       =0       //（钻石余额
  var totalGiveNum: Int        =0        //（总共赠送道具数
  var goodsGiveResp: GoodsGiveRespVo?   =null

  class GoodsGiveRespVo {
    var giveGiftId: Long              =0
    var giveGiftNum: Int           =0
    var giveGiftFile: String              =""
    var giveGiftAnimationFile: String    =""
    var giveGiftName: String   =""
  }
}
