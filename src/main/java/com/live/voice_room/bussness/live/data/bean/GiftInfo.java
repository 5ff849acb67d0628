/*
 * Holds one gift's settings as plain fields, each with a getter and a setter; no method checks,
 * converts or links any value, so every setter stores exactly what it receives and every getter
 * returns it unchanged. Numeric fields start at zero and reference fields start at null until set.
 * freeGiftNum and freeCountDownTime are also set to zero explicitly. PackageInfo extends this
 * class, so any field added here is inherited there.
 */
package com.live.voice_room.bussness.live.data.bean;

public class GiftInfo {
    private int diamondNum;
    private int showArea;
    private String animationUrl;
    private int giftId;
    private int giftType;
    private String giftName;
    private String giftLable;
    private int animationBase;
    private String animationCode;
    /**
     * Kept as a String here, while Prank declares a field with the same name as an int, so a value
     * cannot move between the two classes without conversion.
     */
    private String giftLableId;
    /**
     * The start and end times are separate longs; nothing here checks that the start comes before
     * the end.
     */
    private long validStartTime;
    private long validEndTime;
    private int wealthLevel;
    private String iconUrl;
    private int prankType;
    private int isvip;
    private int batterEffect;
    /**
     * A double, unlike the int fields around it; no setter bounds it, so zero or negative values
     * are kept as given.
     */
    private double animScaleRate;
    /**
     * Both free-gift fields start at zero, the same value Java would assign anyway; they change
     * only through their setters.
     */
    private int freeGiftNum=0;
    private long freeCountDownTime=0;

    /**
     * Reads syncStatus, which is declared after these accessors without private, so classes in
     * this package can also read or write it directly and skip this pair.
     */
    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    /**
     * Has no access modifier, unlike the other fields, and defaults to zero.
     */
    int syncStatus;
    public double getAnimScaleRate() {
        return animScaleRate;
    }

    public void setAnimScaleRate(double animScaleRate) {
        this.animScaleRate = animScaleRate;
    }


	public String getAnimationCode() {
        return animationCode;
    }

    public void setAnimationCode(String animationCode) {
        this.animationCode = animationCode;
    }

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

    public void setAnimationBase(int animationBase){
        this.animationBase = animationBase;
    }

    public int getAnimationBase(){
        return this.animationBase;
    }

    public void setGiftLableId(String giftLableId){
        this.giftLableId = giftLableId;
    }

    public String getGiftLableId(){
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

    public void setIconUrl(String iconUrl){
        this.iconUrl = iconUrl;
    }

    public String getIconUrl(){
        return this.iconUrl;
    }

    public void setBatterEffect(int batterEffect){
        this.batterEffect = batterEffect;
    }

    public int getBatterEffect(){
        return this.batterEffect;
    }

    public int getFreeGiftNum() {
        return freeGiftNum;
    }

    public void setFreeGiftNum(int freeGiftNum) {
        this.freeGiftNum = freeGiftNum;
    }

    public long getFreeCountDownTime() {
        return freeCountDownTime;
    }

    public void setFreeCountDownTime(long freeCountDownTime) {
        this.freeCountDownTime = freeCountDownTime;
    }
}
