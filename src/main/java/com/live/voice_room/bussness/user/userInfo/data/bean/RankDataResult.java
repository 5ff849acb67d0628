package com.live.voice_room.bussness.user.userInfo.data.bean;

/**
 * One giver in the ranking of one gift. giftNum is the count as text; mysteryFlag 2 hides the
 * giver.
 */
public class RankDataResult {
    private String userName = "";
    private String headImg = "";
    private String giftNum = "0";
    private int mysteryFlag;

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

    public String getGiftNum() {
        return giftNum;
    }

    public void setGiftNum(String giftNum) {
        this.giftNum = giftNum;
    }

    public int getMysteryFlag() {
        return mysteryFlag;
    }

    public void setMysteryFlag(int mysteryFlag) {
        this.mysteryFlag = mysteryFlag;
    }
}
