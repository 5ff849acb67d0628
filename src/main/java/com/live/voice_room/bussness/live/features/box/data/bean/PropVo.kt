/*
 * Plain mutable bean for one mall item; every field defaults to zero or an empty string, so absent
 * values read as 0 or "" rather than null.
 */
package com.live.voice_room.bussness.live.features.box.data.bean

class PropVo {

    var  id              : Long      = 0
    var  goodsFlag       : String    = ""
    var  goodsName       : String    = ""
    var  diamond         : Int       = 0
    var  validDay        : Int       = 0
    var  sortNum         : Int       = 0
    var  iconFile        : String    = ""
    var  animationFile   : String    = ""
    var  orgDiamond      : Int       = 0
    var  stockNum        : Int       = 0
    var  giveGiftId      : Long      = 0
    var  giveGiftNum     :Int        = 0
    var  discount        :Double     = 0.0
    var  surplusNum      :Int        = 0

}
