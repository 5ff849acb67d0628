/*
 * Holds one gift not yet received: its id, name, image and label, all text defaulting to "". It
 * has plain getters and setters and, unlike HaverGiftResult, no giver data.
 */
package com.live.voice_room.bussness.user.userInfo.data.bean;

/**
 * A gift the user has not received yet, for the gift wall.
 */
public class NoHaverGiftResult {
    /**
     * The id is kept as text, the same type as in HaverGiftResult.
     */
    private String giftId = "";
    private String giftName = "";
    private String giftImgUrl = "";
    private String lableName = "";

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
}
