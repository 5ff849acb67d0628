/*
 * A serializable bean for a broadcaster's profile: charm, wealth and platform levels, avatar
 * frame, chat bubble, noble and medal details. Its only logic is the isLiangType check, which
 * compares the numId field with userId.
 */
package com.live.voice_room.bussness.live.data.bean

import com.live.voice_room.bussness.live.data.imresult.NobleConfig
import com.live.voice_room.bussness.user.userInfo.data.bean.BubbleInfo
import com.live.voice_room.bussness.user.userInfo.data.bean.HeadimgInfo
import com.live.voice_room.bussness.user.userInfo.data.bean.Medal
import java.io.Serializable

class LiveAnchorInfo : Serializable {
    var charmLevel: Int = 0 /*魅力等级*/
    var headimgInfo: HeadimgInfo? = null /*头像框信息*/
    var wealthLevel: Int = 0/*财富等级*/
    var bubbleInfo: BubbleInfo? = null /*气泡信息*/
    var charmNum: Int = 0     /*      x魅力值*/
    var nickname: String = ""  /*  Y      昵称*/
    var headimgUrl: String = ""  /*  Y      头像地址*/
    var nobleType: Int = 0                   /*  Y      userInfo贵族信息*/
    var nobleConfig: NobleConfig? = null   /*  Y      贵族身份信息*/
    var platformLevel: Int = 0 /*等级*/
    var userId: Long = 0
    var userMedal: Medal? = null /*勋章信息*/
    var numId: Long = 0
    var heartRate: Int = 0 /*心率*/
    var liangTypeIcon: String = "" /* 靓号图标*/


    /* 是否是靓号*/
    @get:JvmName("isLiangTypeValue") val isLiangType: Boolean get() = isLiangType()
    /**
     * True whenever numId differs from userId. For example, userId 1001 with numId 8888 gives
     * true, and both at the default 0 gives false.
     */
    fun isLiangType(): Boolean  = userId!=numId
}
