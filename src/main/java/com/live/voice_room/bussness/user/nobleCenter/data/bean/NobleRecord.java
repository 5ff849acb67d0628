/*
 * Holds one noble membership record: owner, type, expiry, open type and payment details, exposed
 * through plain getters and setters. NobleCenterApi.noble_my_record uses it as the target class
 * for parsing. Both it and the nested PayTypeInfo are Serializable, so a whole record, including
 * its payment range, can be serialized.
 */
package com.live.voice_room.bussness.user.nobleCenter.data.bean;

import java.io.Serializable;

public class NobleRecord implements Serializable {
    /**
     * 主键ID
     */
    long id;
    /**
     * 用户ID
     */
    long userId;
    /**
     * 1=vip会员，2=svip会员
     */
    int nobleType;
    /**
     * 会员到期时间
     */
    long expireTime;
    /**
     * No value of this field is interpreted inside this class; it is only stored and returned.
     */
    int payTypeStatus;

    /**
     * This may be null when no payment range was set, and getPayTypeInfo returns it as is. Its two
     * amounts are boxed Doubles, so either can also be null and must be checked before unboxing.
     */
    PayTypeInfo payTypeInfo;
    /**
     * 1.	国贝
     */
    int nobleOpenType;

    public int getPayTypeStatus() {
        return payTypeStatus;
    }

    public void setPayTypeStatus(int payTypeStatus) {
        this.payTypeStatus = payTypeStatus;
    }

    public PayTypeInfo getPayTypeInfo() {
        return payTypeInfo;
    }

    public void setPayTypeInfo(PayTypeInfo payTypeInfo) {
        this.payTypeInfo = payTypeInfo;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getNobleType() {
        return nobleType;
    }

    public void setNobleType(int nobleType) {
        this.nobleType = nobleType;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public int getNobleOpenType() {
        return nobleOpenType;
    }

    public void setNobleOpenType(int nobleOpenType) {
        this.nobleOpenType = nobleOpenType;
    }

    /**
     * 支付金额范围
     */
    public static class PayTypeInfo implements Serializable {

        /**
         * 最大支付金额
         */
        public Double maxPayAmount;
        /**
         * 最小支付金额
         */
        public Double minPayAmount;

    }
}
