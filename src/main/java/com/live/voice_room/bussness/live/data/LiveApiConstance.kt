/*
 * Holds the relative request paths for the live-room features as string constants, grouped by
 * their first segment: room, gift, rank, guardian, pk, guild, noble, prank, person/vip, lianmai,
 * user and expression. No path starts with a slash, and none carries a host or a query string. The
 * object keeps no state and runs no code. Order of use matters only where a path's own comment
 * says so, such as requesting the room token right after entering a room.
 */
package com.live.voice_room.bussness.live.data

/**
 * Each member is a const val, so the compiler inlines the string into every caller and it can
 * serve as an annotation argument; after editing a value, every module that reads it must be
 * recompiled to see the change. Several paths differ only in a middle or last segment, for example
 * lianmai/apply against lianmai/apply/connect, lianmai/refuse against lianmai/refuse/connect, or
 * lianmai/voice/list against lianmai/voice/connect/list. Choose a constant by its name and
 * comment, not by a path that looks alike. Names mix camelCase and snake_case and are kept as they
 * stand.
 */
object LiveApiConstance {

    /** 进入房间后，先请求拿token：String */
    const val getSwToken = "room/live/getswToken"

    /** 房间内用户列表 */
    const val roomUserList = "room/person/list"

    /** 房间内用户简要列表 */
    const val personList = "room/person/simple/list"

    /** 清空心动值 */
    const val cleanHeart = "room/empty/heart"

    /** 礼物列表 */
    const val giftList = "gift/all"

    /** 赠送礼物 */
    const val giftHandsel = "gift/handsel"

    /** 背包列表  */
    const val package_list = "gift/my/package"

    /** 添加免费礼物数量 */
    const val addFreeGiftNum = "gift/addFreeGiftStock"

    /** 使用千里传音 */
    const val sendThousandMsg = "gift/useQianLiChuanYin"

    /** 进入观众房  */
    const val roomAudienceEnter = "room/enter"

    /** 退出观众房 */
    const val roomAudienceQuit = "room/quit"

    /** 礼物排行榜 */
    const val popuRank = "rank/popu/list"

    /** 守护排行榜 */
    const val godRank = "rank/hawker/list"

    /** 发红包 */
    const val redPacket = "redPacket/handsel"

    /** 获取守护列表 */
    const val list_guard = "guardian/room/list"

    /** 获取守护价格 */
    const val price_guard = "guardian/price/all"

    /** 购买守护 */
    const val join_guard = "guardian/join"

    /** 修改守护名字 */
    const val edit_guard = "guardian/update/name"

    /** 我的守护列表 */
    const val my_list_guard = "guardian/my/list"

    /** 获取开播时长 */
    const val getOpenLiveTime = "room/simple/info"

    /** 请求好友主播列表 */
    const val pkBuddyAnchorList = "pk/buddy/anchor/list"

    /** 匹配好友主播 */
    const val pkBuddyMatch = "pk/buddy/match"

    /** 获取排麦列表 */
    const val videoWheatAnchorList = "room/paimai/list"

    /** 获取房间相关信息 */
    const val videoGuildInfo = "room/find/panel/info"

    /** 我报名的战队 */
    const val my_guild = "guild/my/info"

    /** 战队列表 */
    const val guild_list = "guild/list"

    /** 报名战队 */
    const val apply_guild = "guild/join/apply"

    /** 取消匹配 */
    const val pkCancelCombat = "pk/cancel/combat"

    /** 接受pk */
    const val pkAcceptCombat = "pk/accept/combat"

    /** 接受对战邀请(新) */
    const val pkAcceptCombatNew = "pk/accept/combat/new"

    /** 拒绝pk */
    const val pkRefuseCombat = "pk/refuse/combat"

    /** pk战队方：修改状态：1.匹配 2.pk中 3.开播 4.结束开播 5.离开房间 */
    const val pkUpdateStatus = "pk/update/status"

    /** 查询接受pk的结果 */
    const val pkCheckFight = "pk/accept/result"

    /** 开始pk条件判断 */
    const val pkRandomMatch = "pk/random/match"

    /** pk结束，生成结果 */
    const val pkResult = "pk/time/end"

    /** pk实时结束，改变状态 */
    const val pkFinish = "pk/end/combat"

    /** pk记录 */
    const val pkRecord = "pk/record"

    /** 获取房间列表 */
    const val getRoomList = "room/live/list"

    /** 检查是否有开启神秘人的权限 */
    const val checkOpenMysteryMan = "room/check/mysteryManAuthority"

    /** 主动退出房间 */
    const val roomFinish = "room/end/live"

    /** 获取主播的参与连麦列表 get */
    const val getAcceptInviteList = "user/anchor/acceptInviteList"

    /** 创建房间 */
    const val roomStartLive = "room/start/live"

    /** 保存房间密码 */
    const val roomPassword = "room/save/pwd"

    /** 开播信息 */
    const val roomMyInfo = "room/my/live"

    /** 结束开播人数和时长信息 */
    const val roomFinishStatistics = "room/end/live/count"

    /** 获取推流地址 */
    const val roomPublishStreamUrl = "room/live/getpushUrl"

    /** 获取拉流地址 */
    const val roomPullStreamUrl = "room/live/getpullUrl"

    /** 在线包厢列表 */
    const val noble_room_list = "noble/room/list"

    /** 贵族开通配置列表 */
    const val noble_config_open_list = "noble/config/open/list"

    /** 贵族保底收入列表 */
    const val noble_income_list = "noble/income/list"

    /** 贵族开播记录  */
    const val noble_my_record = "noble/my/record"

    /** 邀请房间 */
    const val prank_room_list = "prank/room/list"

    /** 邀请PK */
    const val prank_add = "prank/add"

    /** 取消PK */
    const val prank_del = "prank/del"

    /** 房间pk列表  */
    const val prank_my_list = "prank/my/list"

    /** 修改PK数值  */
    const val prank_update = "prank/update"

    /** 更新位置  */
    const val prank_update_seq = "prank/update/seq"

    /** pk礼物列表  */
    const val prank_gift_list = "prank/gift/list"

    /** pk打赏礼物  */
    const val prank_handsel = "prank/handsel"

    /** 救援打赏  */
    const val prank_handsel_rescue = "prank/handsel/rescue"

    /** 判断是否是vip用户  交友房用  */
    const val getMyVipInfo = "person/vip/myvipInfo"

    /** 获取房间信息   交友房用 */
    const val getPaymentConfigByRoomId = "room/getPaymentConfigByRoomId"

    /** 保存房间计费信息  交友房用 */
    const val updatePaymentConfigPrice = "room/updatePaymentConfigPrice"

    /** 免费用户邀请   交友房用 */
    const val inviteFreeUser = "room/inviteFreeUser"

    /** 房间结束直播同步余额   交友房用 */
    const val deductionPrice = "room/paidRoom/deduction"

    /** 获取vip配置列表  交友房用 */
    const val getVipConfig = "person/vip/configList"

    /** 查询指定房间的vip人群列表  交友房用 */
    const val getVipRoomList = "person/vip/roomVipList"

    /** 获取指定等级对房间的权限  交友房用 */
    const val getVipPurviewConfig = "person/vip/purviewList"

    /** 转换付费房   交友房用 */
    const val convertPaidRoom = "room/convert/room"

    /**通过接口告诉后台，用了贵族卡 */
    const val useNobleCard = "noble/useNobleExperienceCart"

    /** 同意成员连麦 */
    const val lianMaiAccept = "lianmai/accept/connect"

    /** 申请连麦 */
    const val lianMaiApply = "lianmai/apply/connect"

    /** 断开连麦 */
    const val lianMaiCancel = "lianmai/cancel/connect"

    /** 观众下麦 */
    const val lianMaiAudienceDown = "lianmai/audience/down/connect"

    /** 拒绝成员连麦 */
    const val lianMaiRefuse = "lianmai/refuse/connect"

    /** 连麦时长翻倍 */
    const val lianMaiTimeDouble = "lianmai/time/doubled"

    /** 操作麦克风 */
    const val lianMaiMicro = "lianmai/operate/mike"

    /** 麦序管理 */
    const val lianMaiManager = "lianmai/seq/manage"

    /** 连麦列表 */
    const val lianMaiList = "lianmai/list"

    /** 获取麦序状态 */
    const val lianMaiManagerReq = "lianmai/get/seq"

    /** 清空连麦 */
    const val lianMaiRemove = "lianmai/seq/remove"


    /** 心动连麦：主播轮询连麦列表 */
    const val marryAnchorPollingResult = "lianmai/heartbeat/connect/list"

    /** 心动连麦：选择心动对象 */
    const val marryChooseLove = "lianmai/heartbeat/opt/user"

    /** 心动连麦：获取流程信息 */
    const val marryGetInfo = "lianmai/heartbeat/get/process/info"

    /** 心动连麦：公布结果 */
    const val marryPublishLove = "lianmai/heartbeat/result/publish"

    /** 心动连麦：更新流程 */
    const val marryReplaceProcess = "lianmai/heartbeat/process/update"

    /** 心动连麦：更换座位 */
    const val marryReplaceSeat = "lianmai/heartbeat/seat/replace"


    /** 申请 上麦 */
    const val shangMaiApply = "lianmai/apply"

    /**  取消 等待上麦 */
    const val shangMaiAudienceDown = "lianmai/cancel/wait"

    /** 主播拒绝上麦成员 */
    const val shangMaiRefuse = "lianmai/refuse"

    /** 主播同意上麦成员 */
    const val shangMaiAccept = "lianmai/accept"


    /** 主播同意连麦成员 String */
    const val voiceLianMai = "lianmai/voice/accept/connect"

    /** 主播下麦 */
    const val voiceLianMaiDown = "lianmai/voice/down/connect"

    /** 主播获取 连麦列表 */
    const val voiceLianMaiList = "lianmai/voice/connect/list"


    /** 申请等待上麦 */
    const val voiceShangMaiApply = "lianmai/voice/apply"

    /** 取消等待上麦 */
    const val voiceShangMaiCancel = "lianmai/voice/cancel"

    /** 获取等待上麦列表 */
    const val voiceShangMaiList = "lianmai/voice/list"

    /** 清空等待上麦列表 */
    const val voiceShangMaiClear = "lianmai/voice/empty/seq"


    /** 获取语音连麦状态 */
    const val voiceAutoStatus = "lianmai/voice/getLianmaiAutoStatus"

    /** 更新语音连麦状态 */
    const val voiceAutoUpdateStatus = "lianmai/voice/updateLianmaiAutoStatus"

    /** 主播连麦 */
    const val voiceAutoLinkerAnchor = "lianmai/voice/antoConnectAnchor"

    /** 用戶連麦 */
    const val voiceAutoLinkerUser = "lianmai/voice/antoConnectUser"


    /** 房主变更 */
    const val handoverLive = "room/handover/live"


    /** 是否是体验房间的免费用户 */
    const val accessRecord = "user/find/accessRecord"

    /** 禁言列表 */
    const val getShutUpList = "room/mute/list"

    /** 设置禁言 */
    const val shutUpAdd = "room/join/mute"

    /** 去除禁言 */
    const val shutUpRemove = "room/remove/mute"

    /** 房间禁言 */
    const val roomMuteAudience = "room/mute"


    /** 黑名单列表 */
    const val blackListList = "room/blacklist/list"

    /** 加入黑名单 */
    const val blackListAdd = "room/join/blacklist"

    /** 移出黑名单 */
    const val blackListRemove = "room/remove/blacklist"


    /** 管理员列表 */
    const val controlList = "room/manager/list"

    /** 设置管理员 */
    const val controlAdd = "room/join/manager"

    /** 取消管理员 */
    const val controlRemove = "room/remove/manager"


    /** 修改欢迎词状态 */
    const val modifyWelcomeStatus = "room/update/welcomeStatus"

    /** 修改欢迎词 */
    const val modifyWelcomeWords = "room/update/welcomeWords"

    /** 踢出房间 */
    const val roomKick = "room/kick"

    /** 表情列表 */
    const val expression_list = "expression/list"

    /** 修改公告 */
    const val roomUpdateAnnouncement = "room/update/announcement"

    /** 修改标题 */
    const val roomUpdateTitle = "room/update/title"

    /** 有效时长开关 */
    const val validDuration = "room/update/valid/duration"


    /** 获得PK 前3的名单 */
    const val getPkTop3Info = "pk/expend/rank"


    /** 获取免费礼物活动信息 */
    const val getFreeGiftInfo = "gift/getFreeActivityInfo"

    /** 我的邀请 */
    const val getPromoterRechargeList = "user/anchor/promoterRechargeList"

}
