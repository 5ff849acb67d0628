/*
 * Holds the data for one audience-entry notice as plain public fields with defaults, so scalar and
 * string fields missing from a parsed message stay at zero or an empty string rather than null.
 * The two convenience constructors fill different subsets: one sets the guard flag, car type and
 * medal, the other the noble type and config. isVip and isBigAnimFlash turn integer flags into
 * booleans.
 */
package com.live.voice_room.bussness.live.data.imresult;

import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo;
import com.live.voice_room.bussness.user.userInfo.data.bean.Medal;

public class AudienceEnterNotice {

    public long userId = 0;
    public long numId = 0;
    public String nickname = "";
    public String  headimgUrl = "";
    public int wealthLevel = 0;
    public int charmLevel = 0;
    public int platformLevel = 0;
    public int isRoomGuardian = 0;
    public String mountUrl  = "";
    public int isManager = 0;
    public int nobleType = 0;

    public NobleConfig nobleConfig;
    public LiveRoomInfo.VipInfo vipInfo;

    /**
     * Returns false when vipInfo is null, so callers need no null check; only a vip mark of
     * exactly 1 counts.
     */
    public boolean isVip(){
        if(vipInfo!=null){
            return vipInfo.getVipMark()==1;
        }

        return false;
    }
    public int carType = 0;
    /**
     * Defaults to 0, so isBigAnimFlash stays false unless this is set to exactly 1.
     */
    public int carAnimScaleRate = 0;
    public Medal userMedal;

    public AudienceEnterNotice() {
    }

    /**
     * userId, numId and the noble fields keep their defaults here, and nobleConfig and vipInfo
     * stay null.
     */
    public AudienceEnterNotice(String nickname, String headImg, int isGuard, String mountUrl, int wealthLevel, int carType, Medal userMedal) {
        this.nickname = nickname;
        this.headimgUrl = headImg;
        this.isRoomGuardian = isGuard;
        this.mountUrl = mountUrl;
        this.wealthLevel = wealthLevel;
        this.carType = carType;
        this.userMedal = userMedal;
    }

    /**
     * userMedal and vipInfo stay null, so isVip returns false for notices built through this
     * constructor.
     */
    public AudienceEnterNotice(String nickname, String headImg,String mountUrl, int wealthLevel, int nobleType,NobleConfig nobleConfig) {
        this.nickname = nickname;
        this.headimgUrl = headImg;
        this.mountUrl = mountUrl;
        this.wealthLevel = wealthLevel;
        this.nobleType = nobleType;
        this.nobleConfig = nobleConfig;
    }

    public boolean isBigAnimFlash(){   //大动画打开
        return carAnimScaleRate == 1; //等于1 代表大动画
    }
}
