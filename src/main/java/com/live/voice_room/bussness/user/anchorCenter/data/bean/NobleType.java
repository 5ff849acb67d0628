/*
 * Describes one noble tier: an id, type, name and icon, the opening and renewal prices with their
 * diamond rebates, the vehicle icon and animation, and a set of privilege switches. It also holds
 * a list of backdrop animation items of the UserInfo.BackdropAnimationVo type. Each switch is an
 * int whose comment gives 0 for off and 1 for on. Every accessor reads or writes a single field
 * with no validation, so any int a setter receives is stored as is.
 */
package com.live.voice_room.bussness.user.anchorCenter.data.bean;

import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo;

import java.util.List;

public class NobleType {

    /**
     * id and type are separate ints; nothing here links or checks them.
     */
    private int id;

    private int type;

    private String name;

    private String icon;

    /**
     * Prices are doubles, while the rebates paired with them are whole diamond counts held as
     * ints.
     */
    private double moneyPrice;//开通价格

    private int rebateDiamond;//开通返利

    private double renewPrice;//续费价格

    private int renewRebateDiamond;//续费返利

    private String carIcon;//座驾图标

    private String carAnimation;//特效

    /**
     * This and the status fields that follow use the same 0/1 switch rule, but the setters do not
     * enforce it.
     */
    private int carStatus;//座驾权益，0关闭，1开启

    private int headimgStatus;//头像框，0关闭，1开启

    private int promotionNoticeStatus;//推广喇叭，0关闭，1开启

    private int empiricStatus;//体验卡，0关闭，1开启

    private int medalStatus;//勋章数量，0关闭，1开启

    private int approachStatus;//可进房间前十个，0关闭，1开启

    private int vipStatus;//vip权益，0关闭，1开启

    private int bubbleStatus;//聊天气泡，0关闭，1开启

    private int cardStatus;//贵族卡，0关闭，1开启

    private int rebateStatus;//分销返点，0关闭，1开启

    private int defenseMuteStatus;//防禁言，0关闭，1开启

    private int defenseKickStatus;//防踢人，0关闭，1开启

    private int chatSpecialStatus;//特权聊天，0关闭，1开启

    private int personalSeneschalStatus;//私人管家，0关闭，1开启

    private int customizeLiangStatus;//定制音浪，0关闭，1开启

    /**
     * Total diamonds available to issue, stored as an int.
     */
    private int quantity;//可发放钻石总数

    private int backdropStatus;//专属等级背景,0关闭，1开启

    private int mysteryManStatus;//神秘人权益,0关闭，1开启

    /**
     * The setter keeps the list reference it is given and the getter returns that same reference,
     * so changes a caller makes to the list are seen through this object. The list stays null
     * until it is set.
     */
    private List<UserInfo.BackdropAnimationVo> backdropAnimations;

    //普通奖励提现——贵族特权
    int promotionNoticeType;//0.关闭1.开启
    //普通奖励提现（包括推广奖细、周周领、月结佣金、孵化佣金、分销返点， 贵族特权-开通返利，贵族特权-贵族返点） 已结算提现->续费
    int promotionNoticeRenewType;//0.关闭 1.开启
    //贵族等级续费返点
    double empiricRadio;

    /**
     * Returns the raw switch value; callers treat 1 as on.
     */
    public int getPromotionNoticeType() {
        return promotionNoticeType;
    }

    public void setPromotionNoticeType(int promotionNoticeType) {
        this.promotionNoticeType = promotionNoticeType;
    }

    public int getPromotionNoticeRenewType() {
        return promotionNoticeRenewType;
    }

    public void setPromotionNoticeRenewType(int promotionNoticeRenewType) {
        this.promotionNoticeRenewType = promotionNoticeRenewType;
    }

    /**
     * Returns the stored ratio unchanged.
     */
    public double getEmpiricRadio() {
        return empiricRadio;
    }

    public void setEmpiricRadio(double empiricRadio) {
        this.empiricRadio = empiricRadio;
    }

    /**
     * Accessors from here on are plain field reads and writes, grouped in setter-then-getter
     * pairs.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public void setMoneyPrice(double moneyPrice) {
        this.moneyPrice = moneyPrice;
    }

    public double getMoneyPrice() {
        return moneyPrice;
    }

    public void setRebateDiamond(int rebateDiamond) {
        this.rebateDiamond = rebateDiamond;
    }

    public int getRebateDiamond() {
        return rebateDiamond;
    }

    public void setRenewPrice(double renewPrice) {
        this.renewPrice = renewPrice;
    }

    public double getRenewPrice() {
        return renewPrice;
    }

    public void setRenewRebateDiamond(int renewRebateDiamond) {
        this.renewRebateDiamond = renewRebateDiamond;
    }

    public int getRenewRebateDiamond() {
        return renewRebateDiamond;
    }

    public void setCarIcon(String carIcon) {
        this.carIcon = carIcon;
    }

    public String getCarIcon() {
        return carIcon;
    }

    public void setCarAnimation(String carAnimation) {
        this.carAnimation = carAnimation;
    }

    public String getCarAnimation() {
        return carAnimation;
    }

    public void setCarStatus(int carStatus) {
        this.carStatus = carStatus;
    }

    public int getCarStatus() {
        return carStatus;
    }

    public void setHeadimgStatus(int headimgStatus) {
        this.headimgStatus = headimgStatus;
    }

    public int getHeadimgStatus() {
        return headimgStatus;
    }

    public void setPromotionNoticeStatus(int promotionNoticeStatus) {
        this.promotionNoticeStatus = promotionNoticeStatus;
    }

    public int getPromotionNoticeStatus() {
        return promotionNoticeStatus;
    }

    public void setEmpiricStatus(int empiricStatus) {
        this.empiricStatus = empiricStatus;
    }

    public int getEmpiricStatus() {
        return empiricStatus;
    }

    public void setMedalStatus(int medalStatus) {
        this.medalStatus = medalStatus;
    }

    public int getMedalStatus() {
        return medalStatus;
    }

    public void setApproachStatus(int approachStatus) {
        this.approachStatus = approachStatus;
    }

    public int getApproachStatus() {
        return approachStatus;
    }

    public void setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
    }

    public int getVipStatus() {
        return vipStatus;
    }

    public void setBubbleStatus(int bubbleStatus) {
        this.bubbleStatus = bubbleStatus;
    }

    public int getBubbleStatus() {
        return bubbleStatus;
    }

    public void setCardStatus(int cardStatus) {
        this.cardStatus = cardStatus;
    }

    public int getCardStatus() {
        return cardStatus;
    }

    public void setRebateStatus(int rebateStatus) {
        this.rebateStatus = rebateStatus;
    }

    public int getRebateStatus() {
        return rebateStatus;
    }

    public void setDefenseMuteStatus(int defenseMuteStatus) {
        this.defenseMuteStatus = defenseMuteStatus;
    }

    public int getDefenseMuteStatus() {
        return defenseMuteStatus;
    }

    public void setDefenseKickStatus(int defenseKickStatus) {
        this.defenseKickStatus = defenseKickStatus;
    }

    public int getDefenseKickStatus() {
        return defenseKickStatus;
    }

    public void setChatSpecialStatus(int chatSpecialStatus) {
        this.chatSpecialStatus = chatSpecialStatus;
    }

    public int getChatSpecialStatus() {
        return chatSpecialStatus;
    }

    public void setPersonalSeneschalStatus(int personalSeneschalStatus) {
        this.personalSeneschalStatus = personalSeneschalStatus;
    }

    public int getPersonalSeneschalStatus() {
        return personalSeneschalStatus;
    }

    public void setCustomizeLiangStatus(int customizeLiangStatus) {
        this.customizeLiangStatus = customizeLiangStatus;
    }

    public int getCustomizeLiangStatus() {
        return customizeLiangStatus;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getBackdropStatus() {
        return backdropStatus;
    }

    public void setBackdropStatus(int backdropStatus) {
        this.backdropStatus = backdropStatus;
    }

    public int getMysteryManStatus() {
        return mysteryManStatus;
    }

    public void setMysteryManStatus(int mysteryManStatus) {
        this.mysteryManStatus = mysteryManStatus;
    }

    /**
     * May return null when no animations were set; callers iterating it need a null check.
     */
    public List<UserInfo.BackdropAnimationVo> getBackdropAnimations() {
        return backdropAnimations;
    }

    /**
     * Stores the reference directly without copying it.
     */
    public void setBackdropAnimations(List<UserInfo.BackdropAnimationVo> backdropAnimations) {
        this.backdropAnimations = backdropAnimations;
    }
}
