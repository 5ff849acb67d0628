/*
 * Holds a user's badge state: a guard badge kept in flat fields, plus a list of SubMedal entries
 * for other business types. getValidIcon and SubMedal.getValidMedal both decide validity at call
 * time by comparing a stored expiry timestamp with System.currentTimeMillis, so the same object
 * can yield an icon now and none later. The SubMedal helper getters are marked serialize = false
 * so fastjson writes no extra scale, validMedal or is-flag properties.
 */
package com.live.voice_room.bussness.user.userInfo.data.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * @描述：用户徽章-勋章、守护、贵族、七日首冲等
 */
public class Medal implements Serializable {

    /**用户id*/
    private long userId;
    /**守护状态：0-未开通，1-已开通*/
    private String guarStatus;
    /**守护过期时间（时间戳）*/
    private long guarExpireTime;
    /**守护图标地址*/
    private String guarIcon;
    /**动画缩放比例*/
    private float guarAnimScaleRate = 1;
    /**贵族状态：0-未开通，1-已开通*/
    private String nobleStatus;
    /**子项的勋章数据列表*/
    private List<SubMedal> medalList;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getGuarStatus() {
        return guarStatus;
    }

    public void setGuarStatus(String guarStatus) {
        this.guarStatus = guarStatus;
    }

    public long getGuarExpireTime() {
        return guarExpireTime;
    }

    public void setGuarExpireTime(long guarExpireTime) {
        this.guarExpireTime = guarExpireTime;
    }

    public String getGuarIcon() {
        return guarIcon;
    }

    public void setGuarIcon(String guarIcon) {
        this.guarIcon = guarIcon;
    }

    public String getNobleStatus() {
        return nobleStatus;
    }

    public void setNobleStatus(String nobleStatus) {
        this.nobleStatus = nobleStatus;
    }

    public float getGuarAnimScaleRate() {
        return guarAnimScaleRate;
    }

    public void setGuarAnimScaleRate(float guarAnimScaleRate) {
        this.guarAnimScaleRate = guarAnimScaleRate;
    }

    public List<SubMedal> getMedalList() {
        return medalList;
    }

    public void setMedalList(List<SubMedal> medalList) {
        this.medalList = medalList;
    }

    /**
     * 获取有效徽章
     * @param type 徽章类型
     * @return 符合要求的徽章图标链接
     */
    public String getValidIcon(int type) {
        // Only type 1, the guard badge, is handled; any other type skips the switch and returns
        // null.
        String medal = null;
        switch (type) {
            case 1:
                // All three conditions must hold: guarStatus is checked for null before equals, it
                // must be exactly "1", and guarExpireTime must be strictly after now. An expiry
                // equal to the current millisecond therefore counts as expired here, unlike
                // getValidMedal's >= test.
                if (guarStatus != null && guarStatus.equals("1") && guarExpireTime > System.currentTimeMillis()) {
                    medal = guarIcon;
                }
                break;
        }
        return medal;
    }

    /**
     * 次级勋章数据---贵族/七日首冲勋章
     */
    public static class SubMedal implements Serializable {
        /**业务类型：2-贵族，3-七日首冲，6-会员*/
        public int businessType;
        /**勋章状态：0-未激活，1-已激活*/
        public int medalStatus = 0;
        /**勋章图标地址*/
        public String medalIcon = "";
        /**勋章到期时间（时间戳）*/
        public long medalExpireTime = 0L;
        /**动画缩放比例*/
        public float medalAnimScaleRate = 1;

        /**获取动画缩放比例*/
        @JSONField(serialize = false)
        public float getScale() {
            // A zero or negative scale falls back to 1.0: 0 gives 1.0, -2 gives 1.0, and 1.5 stays
            // 1.5.
            return medalAnimScaleRate <= 0 ? 1.0f : medalAnimScaleRate;
        }

        /**获取有效勋章*/
        @JSONField(serialize = false)
        public String getValidMedal() {
            // Returns the icon only when the status is 1 and the expiry is at or after now.
            // Otherwise it returns an empty string rather than null, unless medalIcon itself was
            // set to null.
            if (medalStatus == 1 && medalExpireTime >= System.currentTimeMillis()) {
                return medalIcon;
            }
            return "";
        }

        /**是否是贵族勋章*/
        @JSONField(serialize = false)
        public boolean isNobleMedal() {
            // Each of the three type checks compares businessType with one fixed value, so at most
            // one of them is true for a given entry.
            return businessType == 2;
        }

        /**是否是会员勋章*/
        @JSONField(serialize = false)
        public boolean isVipMedal() {
            return businessType == 6;
        }

        /**是否是七日首充*/
        @JSONField(serialize = false)
        public boolean isFirstRecharge() {
            return businessType == 3;
        }
    }
}
