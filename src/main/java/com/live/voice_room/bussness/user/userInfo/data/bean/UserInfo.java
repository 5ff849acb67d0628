/*
 * Holds a user's profile in public fields: identity, room, levels, balances, social state, badge
 * data and noble display settings. Most fields are read directly, and only a few members carry
 * logic. getSingleHeadUrl takes the first entry of a comma-separated avatar list, and
 * isThisAppUser tests projectSource. The inner NobleConfig holds noble display switches, and the
 * nested BackdropAnimationVo pairs an animation with a noble type.
 */
package com.live.voice_room.bussness.user.userInfo.data.bean;

import com.live.voice_room.bussness.juvenile.data.bean.JuvenileModeBean;

import java.util.List;

/**
 * 用户信息
 */
public class UserInfo {

    public long id;//用户表ID
    public String token;
    public long numId;//用户数字ID
    public String nickname;//用户昵称
    public long phone;//手机号码
    public String imPassword;//IM密码
    public String headimgUrl;//头像
    public String coverImg;//封面
    public String roomType;//是否有过房间 0=未开通过,1=普通房间,2=语聊房
    public String roomId;//房间id
    public String roomName;//房间名称
    public String roomNum;//房间号数
    public String roomStatus;//房间状态 0=开启，1=关闭
    public String password;
    public int isoNum;//国家（SELECT * FROM idd_code）的code;
    /**
     * Defaults to an empty string rather than null, so it can be concatenated or compared without
     * a null check unless it is later set to null.
     */
    public String callCountry = "";//国码(0086)，
    public int sex;//性别 0默认 1女 2男
    public int age;//年龄 -1
    public int userType;//用户类型 1=用户 2=机器人
    public  String constellation;//星座
    public int height;//身高
    public String likeGames; //玩过的游戏 rough，英雄联盟
    public long diamondBalance;
    /**
     * The guard and sub-medal validity in this object is checked against the clock when read, so a
     * stored Medal can stop yielding icons without being changed.
     */
    public Medal userMedal;

    public HeadimgInfo headimgInfo;
    public String birthdayLong;//生日 1998-08-08
    public int existPass;//是否存在支付密码 0 不存在，1 存在

    public String birthday;//生日 1998-08-08
    public int fanTotal;//粉丝数
    public String personalSign;//个性签名（内涵）
    public int userVerifiedStatus;//1:待审核；2:一个月内不能再次认证；3:认证
    public int activeNum;//活跃值
    public int isAttention;//是否被我关注  1是
    public String jobs;//职业
    public String liangTypeIcon;//靓号或vip标志或null
    public int wealthLevel;//财富等级 0-255( 消费钻石能升级)
    public int charmLevel;//魅力等级 1-100 （9重天 ～0重天）
    public int platformLevel;//平台等级S级等
    public int addressProvince;//省份
    public int addressCity;//城市 country
    public float rechargeAmount;//现金账户u
    public float withdrawAmount;//人民币账户
    public int attentionTotal;//关注总数
    public int emotionStatus;//情感状态
    public int blacklistStatus;//黑名单状态
    public JuvenileModeBean youthModeResp;//青少年
    public int promoterBindStatus;//推广员首冲绑定码状态： 0未绑定，1已绑定
    public int isBuddy;//是否是好友  0 否 , 1 是
    public long userFollowTag;//对方对你的跟随状态，1：已跟随，0：解除关注  2：互相关注
    public int nobleType;//贵族等级
    public int wealthNum;//财富值
    public int charmNum;//魅力值
    public int vipStatus;//vip状态
    /**
     * This is the inner NobleConfig declared below, not the NobleConfig bean of the noble center
     * package that NobleCenterApi parses.
     */
    public NobleConfig nobleConfig;//贵族配置

    /**
     * Returns "" for a null or empty value, the text before the first comma when there is one, and
     * otherwise the whole string. For example, "a.jpg,b.jpg" gives "a.jpg", and ",b.jpg" gives ""
     * because the comma sits at index 0.
     */
    public String getSingleHeadUrl(){
         if(headimgUrl==null||headimgUrl.isEmpty()){
             return "";
         }else if(headimgUrl.contains(",")){
             return headimgUrl.substring(0,headimgUrl.indexOf(","));
         }else{
             return headimgUrl;
         }
    }
    /**
     * These five status flags share their names with fields in NobleConfig; the two copies are
     * separate and nothing in this class keeps them in step.
     */
    public int medalStatus;//勋章状态
    public int approachStatus;//进场状态
    public int cardStatus;//VIP卡面状态
    public int bubbleStatus;//气泡状态
    public int headimgStatus;//头像状态
    /**
     * Defaults to 1, so isThisAppUser is true whenever the value is never set.
     */
    public int projectSource = 1;//用户所属项目，1为本应用
    public boolean isThisAppUser(){
        return projectSource == 1;
    }

    public int getNobleType(){
        return nobleType;
    }

    public long getUserFollowTag() {
        return userFollowTag;
    }

    public void setUserFollowTag(long userFollowTag) {
        this.userFollowTag = userFollowTag;
    }

    /**
     * A non-static inner class, so creating one outside UserInfo needs an enclosing UserInfo
     * instance. Its fields are package-private and other packages reach them only through the
     * accessors.
     */
    public class NobleConfig{

        int medalStatus;//勋章状态
         int approachStatus;//进场状态
         int vipStatus;
         int bubbleStatus;
         int headimgStatus;
         int cardStatus;
        /**
         * May be null. getBackdropAnimations returns this same list, so changes a caller makes to
         * it are seen through this object.
         */
        List<BackdropAnimationVo> backdropAnimations;

        public int getMedalStatus() {
            return medalStatus;
        }

        public void setMedalStatus(int medalStatus) {
            this.medalStatus = medalStatus;
        }

        public int getApproachStatus() {
            return approachStatus;
        }

        public void setApproachStatus(int approachStatus) {
            this.approachStatus = approachStatus;
        }

        public int getVipStatus() {
            return vipStatus;
        }

        public void setVipStatus(int vipStatus) {
            this.vipStatus = vipStatus;
        }

        public int getBubbleStatus() {
            return bubbleStatus;
        }

        public void setBubbleStatus(int bubbleStatus) {
            this.bubbleStatus = bubbleStatus;
        }

        public int getHeadimgStatus() {
            return headimgStatus;
        }

        public void setHeadimgStatus(int headimgStatus) {
            this.headimgStatus = headimgStatus;
        }

        public int getCardStatus() {
            return cardStatus;
        }

        public void setCardStatus(int cardStatus) {
            this.cardStatus = cardStatus;
        }



        public List<BackdropAnimationVo> getBackdropAnimations() {
            return backdropAnimations;
        }

        public void setBackdropAnimations(List<BackdropAnimationVo> backdropAnimations) {
            this.backdropAnimations = backdropAnimations;
        }

    }

    /**
     * Static, unlike NobleConfig, so it can be created without a UserInfo; each instance ties one
     * animation string to the noble type it belongs to.
     */
    public static class BackdropAnimationVo {
        private String backdropSnimation;
        private int nobleType;

        public int getNobleType() {
            return nobleType;
        }

        public void setNobleType(int nobleType) {
            this.nobleType = nobleType;
        }

        public String getBackdropSnimation() {
            return backdropSnimation;
        }

        public void setBackdropSnimation(String backdropSnimation) {
            this.backdropSnimation = backdropSnimation;
        }
    }
}
