/*
 * Holds one seated user's state in a voice room and is read and written through fastjson. Fields
 * marked serialize = false, such as the gift-check, publish, filter, hat level and MVP marks, are
 * left out when the bean is written to JSON. The derived flags and seat labels are computed from
 * controlLianmai, sex and the seat numbers on every read. Hand-written getter and setter methods
 * sit beside properties whose JVM accessors are renamed with JvmName, so the two do not clash on
 * the same JVM signature.
 */
package com.live.voice_room.bussness.live.data.bean

import com.alibaba.fastjson.annotation.JSONField
import com.live.voice_room.bussness.live.data.imresult.NobleConfig
import com.live.voice_room.bussness.user.userInfo.data.bean.HeadimgInfo
import java.io.Serializable

class VoiceLianmaiBean:Serializable {
    var controlLianmai = 0
    var headimgInfo: HeadimgInfo? = null

    @JSONField(serialize = false)
    var isGiftCheck = false  //礼物选中状态，默认false


    var heartRate = 0 //心动值

    fun getHeartRateLastUpdateTime(): Long = heartRateLastUpdateTime
    fun setHeartRateLastUpdateTime(heartRateLastUpdateTime: Long) {// 心动值最后更新时间
        this.heartRateLastUpdateTime = heartRateLastUpdateTime
    }

    @get:JvmName("heartRateLastUpdateTimeValue") @set:JvmName("heartRateLastUpdateTimeSetValue")
    var heartRateLastUpdateTime: Long = 0
    var nickname: String = ""
    var headimgUrl: String = ""
    fun getUserId(): Long = userId
    fun setUserId(v: Long) { userId = v }
    @get:JvmName("userIdValue") @set:JvmName("userIdSetValue")
    var userId: Long = 0
    var numId: Int = 0
    var sex: Int = 1
    var startTime: Long = 0

    /**
     * 贵族类型
     */
    var nobleType = 0
    var nobleConfig: NobleConfig? = null
    var roomId: Long = 0
    var optSeatNum = 0

    @JSONField(serialize = false) fun isOpenMicro() = isOpenMicro
    /**
     * True only when controlLianmai is exactly 1, so 0 or any other value reads as closed.
     */
    @get:JSONField(serialize = false) @get:JvmName("isOpenMicroValue")
    val isOpenMicro: Boolean
        get() = controlLianmai == 1

    @JSONField(serialize = false) fun isMan() = isMan
    /**
     * A sex of 1 counts as male, and sex defaults to 1, so a bean whose sex was never set reads as
     * male.
     */
    @get:JSONField(serialize = false) @get:JvmName("isManValue")
    val isMan: Boolean
        get() = (sex == 1)

    /**
     * 是否为房间管理
     */
    @JSONField(name = "isManager")
    var roomManager = 0

    fun getSeatNum() = seatNum
    /**
     * Only a getter method is written by hand here, so only the getter is renamed.
     */
    @get:JvmName("seatNumValue")
    var seatNum = 0
    @JSONField(serialize = false)
    var isPublish: Boolean = false

    // 9号位显示为 "V"
    @get:JSONField(serialize = false)
    val seatValue: String
        get() = if (seatNum == 9)
            "V"
        else
            seatNum.toString()

    /**
     * Uses the same mapping as seatValue but for optSeatNum: 9 becomes "V", while 3 becomes "3".
     */
    @get:JSONField(serialize = false)
    val optSeatValue: String
        get() = if (optSeatNum == 9)
            "V"
        else
            optSeatNum.toString()


    /**
     * mvp本地标记
     */
    @JSONField(serialize = false)
    var mvpLocalMark: Int = 0


    @JSONField(serialize = false)
    var hatLevel: Int = 0

    @JSONField(serialize = false)
    var isFilter //过滤标记
            : Boolean = false

    var hatMark = 0

    //是否是9号(mvp)座位
    @JSONField(serialize = false) fun isMvpSeatNum() = isMvpSeatNum
    /**
     * Shares the seat-9 rule with seatValue, so a user in seat 9 both shows as "V" and counts as
     * the MVP seat.
     */
    @get:JSONField(serialize = false) @get:JvmName("isMvpSeatNumValue")
    val isMvpSeatNum: Boolean
        get() = seatNum == 9

}
