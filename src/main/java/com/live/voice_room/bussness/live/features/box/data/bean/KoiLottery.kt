package com.live.voice_room.bussness.live.features.box.data.bean

/**
 *  抽奖返回
 */
class KoiLottery{

  /**
   * The balance is a Long, while the winnings total below is an Int.
   */
  var diamondAalance:Long                      = 0     // （我的钻石余额
  var winDiamondWorth :Int                     = 0    // （本次中奖的总价值
  /**
   * Null when no record is returned. Entries for the same gift are merged, so entries with giftNum
   * 3 and 1 mean four wins.
   */
  var winRecord: List<WinGift> ? = null             // （中奖记录
  var minLucky                                 = 0        // （幸运值下限
  var maxLucky                                 = 0        // （幸运值上限
  var nowLucky                                 = 0        // （当前幸运值
  var multiplier                               = 0        // 中奖倍数

  var luckyMultiplier                          = 0      // 幸运倍数
  var activitiyCoin                            = 0      // 活动金币


  class WinGift{     // （同 可中礼物
    var giftId      =0                  // （礼物id
    var giftName:String   ="" // （礼物名字
    var giftIcon:String   =""       // （礼物图标url
    var giftNum     =0                  // （中奖 次数（这里是指相同礼物中奖多少次
    var diamondNum  =0                  // （礼物价值
    var bigGift     =0                  // 1是游戏赠送一个盲盒，0是不是赠送额盲盒
  }
}
