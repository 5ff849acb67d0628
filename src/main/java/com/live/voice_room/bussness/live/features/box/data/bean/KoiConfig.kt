/*
 * Configuration of one box scene as the config request returns it: diamonds needed for a single or
 * ten draws, the lucky value bounds with the current value, and the list of gifts that can be won.
 */
package com.live.voice_room.bussness.live.features.box.data.bean

import android.graphics.Bitmap

/**
 * 金锣锣配置
 */
class KoiConfig {
  var id = 0
  var scene                         =0     // （场景 1精细；2精锐
  var multiplier                    = 0     // 必然返奖倍数
  var overDuration                  = 0                     // 持续秒数
  var everyUseDia                   = 0                             // （每次所需钻石
  var tensUseDia                    = 0                              // （十次所需钻石
  var gifts:List<Gift>? =null  // （可中礼物列表

  var minLucky                      = 0              // （幸运值下限
  var maxLucky                      = 0               // （幸运值上限
  var nowLucky                      = 0              // （当前幸运值

  var viewRank:Int                 = 0      // 1是查看 0是不查看

  var luckyMultiplier              = 0      // 幸运倍数
  var lucky                        = 0      // 幸运值
  var activitiyCoin                = 0      // 活动金币

  class Gift {
    var giftId             = 0         // （礼物id
    var giftName: String    =""     // （礼物名字
    var giftIcon: String    =""    // （礼物图标url
    var winProbability     = 0F      // （中奖概率
    var diamondNum         = 0          // （礼物价值

    /**
     * Bitmap and coordinates are not among the commented server fields; they default to null and
     * zero until other code sets them.
     */
    var bitmap: Bitmap ? =null
    var x: Float          =0F
    var y: Float          =0F

  }
}
