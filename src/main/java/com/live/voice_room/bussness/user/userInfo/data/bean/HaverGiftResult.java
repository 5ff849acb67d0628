/*
 * Holds one received gift for display: its id, name, image and label, plus the top giver's id,
 * avatar and mystery flag. All texts default to "" and the setters store values unchanged, so a
 * missing field reads as "" but an explicit null stays null.
 */
package com.live.voice_room.bussness.user.userInfo.data.bean;

/**
 * A gift the user has received, for the gift wall. giveUserId is the top giver ("" or "0" when
 * none); mysteryFlag 2 hides that giver.
 */
public class HaverGiftResult {
    private String giftId = "";
    private String giftName = "";
    private String giftImgUrl = "";
    private String lableName = "";
    /**
     * The giver id is text, so a caller testing for no giver has to compare against both "" and
     * "0".
     */
    private String giveUserId = "";
    private String headimgUrl = "";
    /**
     * This is 0 when the reply omits it, which is not the hiding value 2.
     */
    private int mysteryFlag;

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftImgUrl() {
        return giftImgUrl;
    }

    public void setGiftImgUrl(String giftImgUrl) {
        this.giftImgUrl = giftImgUrl;
    }

    public String getLableName() {
        return lableName;
    }

    public void setLableName(String lableName) {
        this.lableName = lableName;
    }

    public String getGiveUserId() {
        return giveUserId;
    }

    public void setGiveUserId(String giveUserId) {
        this.giveUserId = giveUserId;
    }

    public String getHeadimgUrl() {
        return headimgUrl;
    }

    public void setHeadimgUrl(String headimgUrl) {
        this.headimgUrl = headimgUrl;
    }

    public int getMysteryFlag() {
        return mysteryFlag;
    }

    public void setMysteryFlag(int mysteryFlag) {
        this.mysteryFlag = mysteryFlag;
    }
}
