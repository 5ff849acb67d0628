/*
 * Describes one gift record: the gift's id, name and image, the sending and receiving users' ids,
 * nicknames, head images and sex, and the numeric amounts num, diamondTotal, wealthNum, charmNum
 * and anchorIncome, plus an isSync flag. The class is only getters and setters with no logic
 * between them. Numbers use boxed Integer and Long, so any value the source left out stays null
 * rather than 0.
 */
package com.live.voice_room.bussness.square.data.bean;

/**
 * Fields are declared after their accessors; only giftImg comes first, and the order has no
 * effect.
 */
public class Gift {

    /**
     * Image reference for the gift itself, separate from the two users' head images.
     */
    private String giftImg;

    public String getGiftImg() {
        return giftImg;
    }

    public void setGiftImg(String giftImg) {
        this.giftImg = giftImg;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiveUserNickName() {
        return giveUserNickName;
    }

    public void setGiveUserNickName(String giveUserNickName) {
        this.giveUserNickName = giveUserNickName;
    }

    /**
     * userHeadImg carries no give or receive prefix, unlike receiveUserHeadImg; its accessor pair
     * uses the bare name.
     */
    public String getUserHeadImg() {
        return userHeadImg;
    }

    public void setUserHeadImg(String userHeadImg) {
        this.userHeadImg = userHeadImg;
    }

    public String getGiveUserSex() {
        return giveUserSex;
    }

    public void setGiveUserSex(String giveUserSex) {
        this.giveUserSex = giveUserSex;
    }

    /**
     * Returns a boxed Integer; assigning a null result to an int auto-unboxes and throws
     * NullPointerException.
     */
    public Integer getDiamondTotal() {
        return diamondTotal;
    }

    public void setDiamondTotal(Integer diamondTotal) {
        this.diamondTotal = diamondTotal;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public Integer getWealthNum() {
        return wealthNum;
    }

    public void setWealthNum(Integer wealthNum) {
        this.wealthNum = wealthNum;
    }

    public Integer getCharmNum() {
        return charmNum;
    }

    public void setCharmNum(Integer charmNum) {
        this.charmNum = charmNum;
    }

    public String getReceiveUserNickName() {
        return receiveUserNickName;
    }

    public void setReceiveUserNickName(String receiveUserNickName) {
        this.receiveUserNickName = receiveUserNickName;
    }

    public String getReceiveUserHeadImg() {
        return receiveUserHeadImg;
    }

    public void setReceiveUserHeadImg(String receiveUserHeadImg) {
        this.receiveUserHeadImg = receiveUserHeadImg;
    }

    public String getReceiveUserSex() {
        return receiveUserSex;
    }

    public void setReceiveUserSex(String receiveUserSex) {
        this.receiveUserSex = receiveUserSex;
    }

    public Integer getGiftId() {
        return giftId;
    }

    public void setGiftId(Integer giftId) {
        this.giftId = giftId;
    }

    /**
     * Both user ids are Long, so compare them with equals rather than ==, which only matches
     * cached small values.
     */
    public Long getGiveUserId() {
        return giveUserId;
    }

    public void setGiveUserId(Long giveUserId) {
        this.giveUserId = giveUserId;
    }

    public Long getReceiveUserId() {
        return receiveUserId;
    }

    public void setReceiveUserId(Long receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    public Integer getAnchorIncome() {
        return anchorIncome;
    }

    public void setAnchorIncome(Integer anchorIncome) {
        this.anchorIncome = anchorIncome;
    }

    /**
     * isSync is an Integer, not a boolean, so its meaning comes from the numeric value the source
     * sends, and it is null when absent.
     */
    public Integer getIsSync() {
        return isSync;
    }

    public void setIsSync(Integer isSync) {
        this.isSync = isSync;
    }

    /**
     * The amount fields below are independent; nothing in this class derives one from another or
     * checks them against each other.
     */
    private String giftName;
    private Integer diamondTotal;
    private Integer num;
    private String userHeadImg;
    private String giveUserSex;
    private String giveUserNickName;
    private Integer wealthNum;
    private Integer charmNum;
    private String receiveUserHeadImg;
    private String receiveUserNickName;
    private String receiveUserSex;
    private Integer giftId;
    private Long giveUserId;
    private Long receiveUserId;
    private Integer anchorIncome;//产出的乐币
    /**
     * Unset fields stay null because nothing here sets a default.
     */
    private Integer isSync;
}
