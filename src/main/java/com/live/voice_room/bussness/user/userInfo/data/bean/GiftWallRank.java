/*
 * Carries one user's standing on a gift-wall ranking: rank, diamonds and gifts given, name,
 * avatar, rank gap, progress data and an anonymity flag, all through getters and setters. The
 * counts are held as Strings rather than numbers, so callers parse or format them themselves.
 * getDisparityNum is the only accessor with logic.
 */
package com.live.voice_room.bussness.user.userInfo.data.bean;

public class GiftWallRank {

    private String rankHeadImgUrl;

    public String getRankHeadImgUrl() {
       return rankHeadImgUrl;
    }



    public void setRankHeadImgUrl(String rankHeadImgUrl) {
        this.rankHeadImgUrl = rankHeadImgUrl;
    }

    private int rankUserId;

    public int getRankUserId() {
        return rankUserId;
    }

    public void setRankUserId(int rankUserId) {
        this.rankUserId = rankUserId;
    }

    /**
     * Stored as an int while the diamond and gift counts beside it are Strings, so only the rank
     * can be compared numerically without parsing.
     */
    private int personalRank;//个人排名
    private String diamondNum;//个人赠送的钻石数量
    private String giveGiftNum;//个人赠送的礼物数量
    private String userName;//个人名称
    private String headImg;//个人头像
    private String disparityNum;//排位诞差值
    private RankData rankData;//排位此时进度条

    /**
     * This class treats both values alike; any hiding of name or avatar for the anonymous value is
     * left to callers.
     */
    private int rankMysteryFlag;//0  1 匿名

    public int getRankMysteryFlag() {
        return rankMysteryFlag;
    }

    public void setRankMysteryFlag(int rankMysteryFlag) {
        this.rankMysteryFlag = rankMysteryFlag;
    }

    public int getPersonalRank() {
        return personalRank;
    }

    public void setPersonalRank(int personalRank) {
        this.personalRank = personalRank;
    }

    public String getDiamondNum() {
        return diamondNum;
    }

    public void setDiamondNum(String diamondNum) {
        this.diamondNum = diamondNum;
    }

    public String getGiveGiftNum() {
        return giveGiftNum;
    }

    public void setGiveGiftNum(String giveGiftNum) {
        this.giveGiftNum = giveGiftNum;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getDisparityNum() {
        // A null gap is replaced with "0" and written back into the field, so later reads see "0".
        // Setting null through the setter brings back null only until the next get.
        if(disparityNum == null){
            disparityNum = "0" ;
        }
        return disparityNum;
    }

    public void setDisparityNum(String disparityNum) {
        this.disparityNum = disparityNum;
    }

    public RankData getRankData() {
        return rankData;
    }

    public void setRankData(RankData rankData) {
        this.rankData = rankData;
    }


}
