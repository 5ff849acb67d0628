/*
 * Holds many of the same fields as GiftInfo but is a separate class, not a subclass, so a Prank
 * cannot be passed where a GiftInfo is expected. Each setter stores its argument unchanged and
 * each getter returns it, with no checks. Some shared names differ in type: giftLableId is an int
 * here but a String in GiftInfo.
 */
package com.live.voice_room.bussness.live.data.bean;

public class Prank {
    private int giftId;
    private int giftType;
    private String giftName;
    private int diamondNum;
    private int showArea;
    private String animationUrl;
    private String animationCode;
    private int animationBase;
    /**
     * An int here, so copying from GiftInfo's String field of the same name needs an explicit
     * parse.
     */
    private int giftLableId;
    private String giftLable;
    private long validStartTime;
    private long validEndTime;
    private int wealthLevel;
    /**
     * No method here converts between this class and GiftInfo, so moving values means copying each
     * field one by one.
     */
    private int prankType;
    private String iconUrl;

    /**
     * Reads animScaleRate, which is declared just below these accessors; it is 0.0 until set.
     */
    public double getAnimScaleRate() {
        return animScaleRate;
    }

    public void setAnimScaleRate(double animScaleRate) {
        this.animScaleRate = animScaleRate;
    }

    private double animScaleRate;

    /**
     * Both int fields default to zero and change only through their setters.
     */
    private int isvip;
    private int batterEffect;

    public void setGiftId(int giftId){
        this.giftId = giftId;
    }

    public int getGiftId(){
        return this.giftId;
    }

    public void setGiftType(int giftType){
        this.giftType = giftType;
    }

    public int getGiftType(){
        return this.giftType;
    }

    public void setGiftName(String giftName){
        this.giftName = giftName;
    }

    public String getGiftName(){
        return this.giftName;
    }

    public void setDiamondNum(int diamondNum){
        this.diamondNum = diamondNum;
    }

    public int getDiamondNum(){
        return this.diamondNum;
    }

    public void setShowArea(int showArea){
        this.showArea = showArea;
    }

    public int getShowArea(){
        return this.showArea;
    }

    public void setAnimationUrl(String animationUrl){
        this.animationUrl = animationUrl;
    }

    public String getAnimationUrl(){
        return this.animationUrl;
    }

    public void setAnimationCode(String animationCode){
        this.animationCode = animationCode;
    }

    public String getAnimationCode(){
        return this.animationCode;
    }

    public void setAnimationBase(int animationBase){
        this.animationBase = animationBase;
    }

    public int getAnimationBase(){
        return this.animationBase;
    }

    public void setGiftLableId(int giftLableId){
        this.giftLableId = giftLableId;
    }

    public int getGiftLableId(){
        return this.giftLableId;
    }

    public void setGiftLable(String giftLable){
        this.giftLable = giftLable;
    }

    public String getGiftLable(){
        return this.giftLable;
    }

    public void setValidStartTime(long validStartTime){
        this.validStartTime = validStartTime;
    }

    public long getValidStartTime(){
        return this.validStartTime;
    }

    public void setValidEndTime(long validEndTime){
        this.validEndTime = validEndTime;
    }

    public long getValidEndTime(){
        return this.validEndTime;
    }

    public void setWealthLevel(int wealthLevel){
        this.wealthLevel = wealthLevel;
    }

    public int getWealthLevel(){
        return this.wealthLevel;
    }

    public void setPrankType(int prankType){
        this.prankType = prankType;
    }

    public int getPrankType(){
        return this.prankType;
    }

    public void setIsvip(int isvip){
        this.isvip = isvip;
    }

    public int getIsvip(){
        return this.isvip;
    }

    public void setBatterEffect(int batterEffect){
        this.batterEffect = batterEffect;
    }

    public int getBatterEffect(){
        return this.batterEffect;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
