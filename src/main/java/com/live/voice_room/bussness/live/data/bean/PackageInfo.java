/*
 * Extends GiftInfo with three private fields and two package-private counts, so one object carries
 * every inherited gift field together with these values.
 */
package com.live.voice_room.bussness.live.data.bean;

public class PackageInfo extends GiftInfo {
    private int actionType;
    private int validDay;
    private String giftDescribe;


    /**
     * Both counts have no modifier and start at zero; nothing here relates sendQuantity to
     * giftQuantity.
     */
    int giftQuantity;
    int sendQuantity;

    public int getGiftQuantity() {
        return giftQuantity;
    }

    public void setGiftQuantity(int giftQuantity) {
        this.giftQuantity = giftQuantity;
    }

    public int getSendQuantity() {
        return sendQuantity;
    }

    public void setSendQuantity(int sendQuantity) {
        this.sendQuantity = sendQuantity;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getValidDay() {
        return validDay;
    }

    public void setValidDay(int validDay) {
        this.validDay = validDay;
    }

    public String getGiftDescribe() {
        return giftDescribe;
    }

    public void setGiftDescribe(String giftDescribe) {
        this.giftDescribe = giftDescribe;
    }
}
