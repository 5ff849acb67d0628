/*
 * Collects the relative request paths for the user-info feature as compile-time string constants,
 * grouped by topic: profile and gift statistics, reports, room blacklist management, promoter
 * codes, reminders, follow and fan relations, and login, guild, ban and phone checks. Being const
 * vals, each value is inlined where it is used, so changing a path means recompiling every caller.
 */
package com.live.voice_room.bussness.user.userInfo.data

/**
 * 用户及个人信息接口路径常量
 *
 */
object UserApiConstant {
    
    /**
     * 查看用户信息 user/get
     */
    const val getInfoURL: String = "user/get"

    /**
     * 查看送礼冠军信息
     */
    const val getGiftURL: String = "user/getUserGiveGiftChampion"

    /**
     * 用户送礼排行榜
     */
    const val getGiftRank: String = "user/getUserGiveRank"

    /**
     * 获取用户是否上麦排麦领取过礼物的状态
     */
    const val getUserStatus: String = "user/getUserGiveGiftStatus"
    
    /**
     * 举报
     */
    const val userReport: String = "user/report"

    /**
     * 黑名单 -拉入黑名单
     */
    const val userJoinBlacklist: String = "room/join/userBlacklist"

    /**
     * 移除黑名单
     */
    const val userRemoveBlacklist: String = "room/remove/userBlacklist"

    /**
     * 移除全部黑名单
     */
    const val userRemoveAllBlacklist: String = "room/removeAll/userBlacklist"

    /**
     * 所有黑名单
     */
    const val userAllBlacklist: String = "room/userBlacklist/list"

    /**
     * 用户排行榜列表接口
     */
    const val fansRankList: String = "user/fans/list"
    
    /**
     * Promoter-code paths are split across this line, isBindPromoterCode and myPromoterCode, with
     * trailing comments instead of doc comments.
     */
    const val bindPromoterCode: String = "user/bind/promoterCode"   //绑定推广码
    
    const val isBindPromoterCode: String = "user/find/isBindPromoterCode"    //是否绑定推广码

    /**
     * 用户设置消息提醒
     */
    const val getUserSetRemind: String = "user/set/remind"
    
    const val myPromoterCode: String = "user/find/myPromoterCode"    //我的推广码
    
    /**
     * 用户 关注/粉丝 操作接口
     */
    const val attentionList: String = "attention/my/attention"
    /**
     * Unlike the blacklist paths, which sit under room/, all follow and fan paths here use the
     * attention/ prefix.
     */
    const val fanList: String = "attention/my/fan"
    const val attentionVerify: String = "attention/verify"
    const val attentionAdd: String = "attention/create"
    const val attentionCancel: String = "attention/cancel"

    /**
     * token验证
     */
    const val tokenVerify       = "login/token/verify"
    /**
     * 公会验证
     */
    const val verifyGuild       = "guild/check/info"

    /**
     * 检测用户是否被封禁
     */
    const val checkBanned       = "user/check/info"

    /**
     * 绑定手机号
     */
    const val bindPhone         = "login/bind/phone"

}
