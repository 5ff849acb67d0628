/*
 * Carries one gift event as public fields: the sender, the receiver, the gift, its animation
 * resources, combo counts and PK totals. Most numbers and strings default to 0 or an empty string.
 * The nested objects nobleConfig, heartbeatProcessInfo and pkRanks stay null until set, so readers
 * must check them. Flags are ints rather than booleans, and isMysteryMan is the only helper.
 */
package com.live.voice_room.bussness.live.data.imresult;

import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo;
import com.live.voice_room.bussness.live.data.bean.PkTop3InfoVo;

import java.util.LinkedList;

public class GiftNotice {
    public String themeContent;
    public int batterEffect;
    /**
     * 全球同福标志（0：不是，1.是）
     */
    public int wholeWheatMark;
    public int pkMark;
    /**
     * 拆盲盒标志位（1.是，2.否）
     */
    public int mysteryFlag = 1;
    /**
     * 批次id（同批次统一id）
     */
    public String sameBatterId;
    /**
     * 0普通 1已拆
     */
    public int isPrank;

    /**
     * Only the value 2 counts; the default 1, and any other value, give false.
     */
    public boolean isMysteryMan(){
        return mysteryFlag==2;
    }

    /**
     * A double set from a float literal; the default 1.0 leaves the animation at its normal size.
     */
    public double animScaleRate = 1.0f;//动画缩放比例
    /**
     * 礼物总价
     */
    public int diamondNumTotal = 0;
    /**
     * 礼物数量
     */
    public int quantity = 0;

    /**
     * 批次礼物数量
     */
    public int batterTotalQuantity = 0;
    /**
     * 个人批次魅力值
     */
    public int personalCharmNum = 0;
    /**
     * 礼物名称
     */
    public String giftName = "";
    /**
     * The give* block describes the sender and mirrors the receive* block below, which adds
     * receiveCharmNum.
     */
    public long giveUserId = 0L;
    public long giveNumId = 0L;
    public String giveNickname = "";
    public int giveWealthLevel = 0;
    public int giveCharmLevel = 0;
    public int givePlatformLevel = 0;
    public String giveHeadimgUrl = "";

    public long receiveUserId = 0;
    public long receiveNumId = 0;
    public String receiveNickname = "";
    public int receiveWealthLevel = 0;
    public int receiveCharmLevel = 0;
    public int receivePlatformLevel = 0;
    public int receiveCharmNum = 0;

    public String animationCode = "";
    public String animationUrl = "";
    public String iconUrl = "";

    public int isRoomGuardian;
    public int giveNobleType = 0;
    public NobleConfig nobleConfig;
    /**
     * Has no initialiser, so it defaults to 0 like the other unset numeric fields.
     */
    public long receiveRoomId;
    /**
     * 基数
     */
    public int baseNum = 0;
    /**
     * 连击数
     */
    public int batterNum = 0;

    /**
     * 初始连击数
     */
    public int batterInitNum = 0;
    /**
     * 是否发送广播（0-False，1-True）
     */
    public int isBroadcast = 0;
    /**
     * pk总值
     */
    public int pkDiamondTotal = 0;
    public int pkOtherDiamondTotal = 0;

    /**
     * 0: 普通直播间,  1:多人连麦
     */
    public int receiveRoomType;
    /**
     * 传过来的或者重新计算的
     */
    public int heartRate = 0;
    public long heartRateLastUpdateTime = 0;
    /**
     * 总计的之前使用的集合
     */
    public LinkedList<Integer> numbers = new LinkedList<>();

    /**
     * Unlike the string fields above, this has no initialiser and is null until set.
     */
    public String receiveRoomName;
    /**
     * 送礼
     */
    public int giveIsManager = 0;
    public int receiveIsManager = 0;
    /**
     * 活动心跳
     */
    public LiveRoomInfo.HeartbeatProcessInfo heartbeatProcessInfo;
    /**
     * 当直播间为多人连麦房时，当前麦位的PK数据
     */
    public PkTop3InfoVo pkRanks;
}
