/*
 * Holds one gift record as private fields behind plain getters and setters. It pairs sender
 * details (nickname, sex, ID) with receiver counterparts, alongside the gift's own ID, name, image
 * and counts. Every numeric field is a boxed Integer or Long, so a value that was never set stays
 * null rather than 0, and unboxing it in a caller throws NullPointerException. No method checks,
 * converts or defaults a value; each getter returns exactly what was last set.
 */
package com.live.voice_room.main.data.bean;

public class Gift {
  private String giftImg;
  private String giftName;
  private String giveUserNickName;
  /**
   * diamondTotal, num, wealthNum and charmNum are stored independently. Nothing here derives one
   * from another, so whoever fills the object must keep them consistent.
   */
  private Integer diamondTotal;
  private Integer num;
  private Integer wealthNum;
  private Integer charmNum;
  private String receiveUserNickName;
  /**
   * Unlike its counterpart receiveUserHeadImg, userHeadImg carries no give prefix, and the class
   * itself ties it to neither user.
   */
  private String userHeadImg;
  private String receiveUserHeadImg;
  /**
   * Sex is kept as free text, so any value the source sends is stored as is.
   */
  private String giveUserSex;
  private String receiveUserSex;
  private Integer giftId;
  /**
   * User IDs are Long while giftId is Integer, and equals between a Long and an Integer is always
   * false even for equal numbers.
   */
  private Long giveUserId;
  private Long receiveUserId;
  private Integer anchorIncome;

  /**
   * isSync is an Integer flag whose values this class does not interpret.
   */
  private Integer isSync;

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

  public Integer getIsSync() {
    return isSync;
  }

  public void setIsSync(Integer isSync) {
    this.isSync = isSync;
  }
}
