/*
 * Holds the state of one live room as a serializable bean that fastjson maps to and from JSON,
 * with nested types for PK battles, video co-hosting, heartbeat progress, VIP status and guild
 * details. Several properties are paired with explicit get/set methods, while the Kotlin accessors
 * are renamed through @JvmName so the two JVM signatures do not clash; both routes read and write
 * the same backing field. Flags such as video room, password room and horizontal screen, plus the
 * PC resolution, are computed from raw fields, and most of these functions are excluded from
 * serialization. asyncAnchorInfo is meant to run after liveUserInfo is filled, so that the
 * anchor's frame, medal and bubble can fill empty slots.
 */
package com.live.voice_room.bussness.live.data.bean

import com.alibaba.fastjson.annotation.JSONField
import com.live.voice_room.bussness.live.LiveConstance
import com.live.voice_room.bussness.live.data.imresult.NobleConfig
import com.live.voice_room.bussness.user.userInfo.data.bean.BubbleInfo
import com.live.voice_room.bussness.user.userInfo.data.bean.HeadimgInfo
import com.live.voice_room.bussness.user.userInfo.data.bean.Medal
import java.io.Serializable

class LiveRoomInfo : Serializable {
    var roomId: Long = 0//房间ID
    var roomNum: Long = 0//房间号
    var roomType: Int = 0//0为语音房;1为视频房
    var pkStatus: Int = 0//PK状态,0 未开始；1 开始；2 结束；3随机匹配；4邀请匹配；5取消匹配
    var roomName: String = ""//房间名称
    var subtitleName: String = ""//房间副标题名称
    var password: String = ""//房间密码,不为空会显示输入房间密码弹框
    var coverImg: String = ""//直播间封面图URL
    var userId: Long = 0//主播用户ID
    var roomTag: Int = 0//房间标签(1唱歌、2聊天、3游戏、4交友、5UP、6热梗）
    var roomTagName: String = ""//房间标签名称
    var totalPerson: Int = 0//在线人数
    var playType: Int = 1//直播设置-横竖屏
    var resolution: Int = 1//直播设置-视频清晰度
    var pushStreamUrl: String = ""//	推流地址
    var rtmpPullStreamUrl: String = ""//拉流地址
    var flvPullStreamUrl: String = ""//拉流地址
    var hlsPullStreamUrl: String = ""//拉流地址

    /**
     * pullStreamUrl has no backing field of its own: it goes through getPullStreamUrl and
     * setPullStreamUrl, so assigning it overwrites rtmpPullStreamUrl and leaves the FLV and HLS
     * URLs unchanged.
     */
    @get:JvmName("pullStreamUrlValue") @set:JvmName("pullStreamUrlSetValue")
    var pullStreamUrl: String
        get() = getPullStreamUrl()
        set(v) { setPullStreamUrl(v) }
    /**
     * Kept out of JSON output because the value it returns is already written as
     * rtmpPullStreamUrl.
     */
    @JSONField(serialize = false)
    fun getPullStreamUrl(): String {
        return rtmpPullStreamUrl
    }
    fun setPullStreamUrl(url:String) {
        rtmpPullStreamUrl = url
    }

    var cdnType: Int = 0//	CDN类型(0声网,1阿里云)
    /**
     * The explicit method pair and the renamed property accessors below reach the same field. The
     * same pattern repeats for announcement, co-host seats, heartbeat info, guardian, medal and
     * queue count.
     */
    fun getDiamondAalance(): String = diamondAalance
    fun setDiamondAalance(v: String) { diamondAalance = v }
    @get:JvmName("diamondAalanceValue") @set:JvmName("diamondAalanceSetValue")
    var diamondAalance: String = ""//	房间钻石总值
    var vipInfo: VipInfo? = null//用户vip信息
    var welcomeStatus: Int = 0//入场欢迎状态：0关, 1开
    var popularity: Int = 0//人气值
    fun getAnnouncement(): String = announcement
    fun setAnnouncement(v: String) { announcement = v }
    @get:JvmName("announcementValue") @set:JvmName("announcementSetValue")
    var announcement: String = ""//房间公告
    var guardianName: String = ""//守护团名称
    var mountUrl: String = ""//人物坐骑
    fun getVoiceLiveLianmaiSimples(): MutableList<VoiceLianmaiBean>? = voiceLiveLianmaiSimples
    fun setVoiceLiveLianmaiSimples(v: MutableList<VoiceLianmaiBean>?) { voiceLiveLianmaiSimples = v }
    @get:JvmName("voiceLiveLianmaiSimplesValue") @set:JvmName("voiceLiveLianmaiSimplesSetValue")
    var voiceLiveLianmaiSimples: MutableList<VoiceLianmaiBean>? = null
    var videoLiveLianmaiSimple: VideoLiveLianmaiSimple? = null
    fun getHeartbeatProcessInfo(): HeartbeatProcessInfo? = heartbeatProcessInfo
    fun setHeartbeatProcessInfo(v: HeartbeatProcessInfo?) { heartbeatProcessInfo = v }
    @get:JvmName("heartbeatProcessInfoValue") @set:JvmName("heartbeatProcessInfoSetValue")
    var heartbeatProcessInfo: HeartbeatProcessInfo? = null

    /**
     * The JSON key isManager is bound to roomManager. The value stays an Int flag, not a Boolean.
     */
    @JSONField(name = "isManager")
    var roomManager: Int = 0   // 自己是否是房间管理员

    fun getRoomGuardian(): Int = roomGuardian
    fun setRoomGuardian(v: Int) { roomGuardian = v }
    @get:JvmName("roomGuardianValue") @set:JvmName("roomGuardianSetValue")
    @JSONField(name = "isRoomGuardian")
    var roomGuardian: Int = 0   // 自己是否是房间守护

    var roomAttribution: Int = 1   //1表示本平台；2表示非本平台直播
    var welcomeWords: String = ""   //用户自定义的欢迎词
    var auditCoverImg: String = ""   //审核封面图
    var auditStatus: Int = 1   //审核状态：0审核中；1正常；2不通过
    var swTokenResult: AgoraToken? = null
    var payMode: Int = 1   // 模式,1普通,2付费
    var livePKSimple: LivePkSimple? = null
    var paymentMode: Int = 0
    var freeUserFlag: Int = 2  //付费用户是否在免费名单 1是 2不是

    /**
     * True only when freeUserFlag is exactly 1. The default of 2, or any other value, gives false.
     */
    @get:JvmName("isFreeUserFlagValue") val isFreeUserFlag: Boolean get() = isFreeUserFlag()
    @JSONField(serialize = false)
    fun isFreeUserFlag(): Boolean {
        return freeUserFlag==1
    }

    var userVerifiedStatus: Int = 0 //认证状态
    var liveUserInfo: LiveAnchorInfo? = null   //主播信息
    var guardianOverTime: Long = 0  //守护到期时间
    var headimgInfo: HeadimgInfo? = null
    var bubbleInfo: BubbleInfo? =null
    fun getUserMedal(): Medal? = userMedal
    fun setUserMedal(v: Medal?) { userMedal = v }
    @get:JvmName("userMedalValue") @set:JvmName("userMedalSetValue")
    var userMedal: Medal? = null
    var lianmaiStatus: Int = 0
    var rtcType: Int = 1   //rtc接入方,0表示声网,1表示信网
    fun getMaixuPersonNum(): Int = maixuPersonNum
    fun setMaixuPersonNum(v: Int) { maixuPersonNum = v }
    @get:JvmName("maixuPersonNumValue") @set:JvmName("maixuPersonNumSetValue")
    var maixuPersonNum: Int = 0    //麦序人数
    var nobleType: Int = 0

    @get:JvmName("isVideoLiveValue") val isVideoLive: Boolean get() = isVideoLive()
    @JSONField(serialize = false)
    fun isVideoLive(): Boolean {
        // Only roomType 1 counts as video. The default of 0, or any unexpected value, is treated
        // as a voice room.
        return roomType == 1//"0为语音房;1为视频房"
    }

    @get:JvmName("isPasswordRoomValue") val isPasswordRoom: Boolean get() = isPasswordRoom()
    fun isPasswordRoom(): Boolean {
        // Any non-empty password, even a single space, marks the room as password-protected. The
        // default empty string gives false.
        return password.isNotEmpty()
    }

    @get:JvmName("isHorizontalScreenValue") val isHorizontalScreen: Boolean get() = isHorizontalScreen()
    @JSONField(serialize = false)
    fun isHorizontalScreen(): Boolean {
        // Only playType 2 means horizontal. The default of 1, or any other value, means vertical.
        return playType == 2
    }

    @get:JvmName("pcResolutionArrayValue") val pcResolutionArray: List<Int> get() = getPcResolutionArray()
    @JSONField(serialize = false)
    fun getPcResolutionArray(): List<Int> {
        // For example, resolution 2 selects pcVideo_1280_720, while the default of 1, or any other
        // value, falls back to pcVideo_640_480.
        return if (resolution == 2) LiveConstance.VideoSetting.pcVideo_1280_720 else LiveConstance.VideoSetting.pcVideo_640_480
    }

    //头像框、勋章、气泡为空时取主播信息里的
    @JSONField(serialize = false)
    fun asyncAnchorInfo() {
        // Each slot is copied from the anchor only while it is null, so values that came with the
        // room response take priority. If liveUserInfo is null, the slot stays null, and once a
        // slot is set, later calls leave it alone.
        if (headimgInfo == null) {
            headimgInfo = liveUserInfo?.headimgInfo
        }
        if (userMedal == null) {
            userMedal = liveUserInfo?.userMedal
        }
        if (bubbleInfo == null) {
            bubbleInfo = liveUserInfo?.bubbleInfo
        }
    }

    var nobleConfig: NobleConfig? = null//直播间贵族配置信息
    var guardianExpireTime: Long = 0
    var guildInfo: GuildInfo? = null
    var carType: Int = 0    //座驾id:0:无座驾，1自写
    var carAnimScaleRate = 0
    /**
     * Excluded from serialization, so this timestamp is kept only on the client object and is not
     * written to JSON.
     */
    @JSONField(serialize = false)
    var firstEnterRoomTime: Long = 0 //第一次进直播间的时间

    //公会信息
    inner class GuildInfo : Serializable {
        var guildId: Int = 0 //公会Id
        var paimaiAnchorCount: Int = 0 //当前占用拍卖人数
    }

    //心跳主播信息
    class HeartbeatProcessInfo : Serializable {
        var roomId: Long = 0        //房间ID
        fun getProcessMark(): Int = processMark
        fun setProcessMark(v: Int) { processMark = v }
        @get:JvmName("processMarkValue") @set:JvmName("processMarkSetValue")
        var processMark: Int = 0    //心跳状态,0关闭，1开启，2中断
        var mvpGiveDiaTotal: Int = 0      //本场送出去的总钻石数量
        var heartbeatMvpInfo: VoiceLianmaiBean? = null  //当前名次信息
    }

    class VipInfo : Serializable {
        var vipMark: Int = 0//是否vip：0表示否，1表示是
        var approachAnimation: String? = null //	vip进场动画（平台特权）
    }

    /**
     * Also inner, so a LivePkSimple can only be built from an existing LiveRoomInfo instance.
     */
    inner class LivePkSimple : Serializable {
        var srcToken: AgoraToken? = null
        var descToken: AgoraToken? = null
        var pkProcess: Int = 0//PK进展，0 未开始；1 开始；2 结束
        var diamondTotal: Int = 0//钻石数量
        var otherRoomId: Long = 0   //对方主播房间ID

        var otherNumId: Long = 0//获取对方主播id（查看主播信息用）
        var otherNickname: String = ""//对方主播名称
        var otherHeadimgUrl: String = ""//对方主播头像
        var otherDiamondTotal: Int = 0//对方主播的钻石数量
        var pkTime: Int = 0//需要倒计时的时长，单位秒
        var penaltyTime: Int = 0//惩罚倒计时的时长，单位秒
        var otherWealthLevel: Int = 0   //对方财富等级(1~100)
        var otherPlatformLevel: Int = 0   //对方平台等级(1~45)
        var otherCharmLevel: Int = 0   //对方魅力等级(1~50)
        var otherUserId: Long = 0   //用户id

        //1:自己赢;2:自己输;0:平局;
        fun getPkResult(): Int {
            // Compares this side's diamonds with the opponent's. For example, 300 against 120
            // gives 1, 120 against 300 gives 2, and equal totals give 0.
            return if (diamondTotal > otherDiamondTotal) 1 else if (diamondTotal<otherDiamondTotal) 2 else 0
        }
        var pkType: Int = 1        //0：语音Pk；1:视频Pk
    }

    /**
     * Inner, like GuildInfo, so it keeps a reference to the room that owns it.
     */
    inner class VideoLiveLianmaiSimple : Serializable {
        var lianmaiType: Int = 0 // 用户类型(1上麦位用户,2预留位置)
        var roomId: Long = 0
        var userId: Long = 0
        var numId: Long = 0
        var nickname = ""
        var headimgUrl = ""
        var controlLianmai = 0
        var startTime: Long = 0 //上麦开始时间
    }
}
