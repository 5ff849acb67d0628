/*
 * Carries one page of income records: totalPage, a Properties object with the range total, and a
 * list of Info records. Each Info holds a type, a flag, the other party's name and avatar, the
 * amount, a share ratio and a creation time. Callers can read the total through getProperties
 * without a null check, because the setter swaps null for a fresh Properties whose total is "0".
 */
package com.live.voice_room.bussness.user.anchorCenter.data.bean;

import java.util.List;

/**
 * One page of an anchor's income records. properties holds the total of the filtered range and
 * is never null; result stays null until the reply fills it.
 */
public class IncomeDetail {
    private int totalPage;
    private Properties properties = new Properties();
    /**
     * Unlike properties, result has no default, so callers must check getResult for null before
     * looping over it.
     */
    private List<Info> result;

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        // A null from the reply is replaced by a new Properties, which keeps the never-null rule;
        // the total then reads "0".
        this.properties = properties == null ? new Properties() : properties;
    }

    public List<Info> getResult() {
        return result;
    }

    public void setResult(List<Info> result) {
        this.result = result;
    }

    public static class Properties {
        /** Income of the range in diamonds, as text. */
        private String incomeExcDiamondTotal = "0";

        public String getIncomeExcDiamondTotal() {
            return incomeExcDiamondTotal;
        }

        public void setIncomeExcDiamondTotal(String incomeExcDiamondTotal) {
            this.incomeExcDiamondTotal = incomeExcDiamondTotal;
        }
    }

    /**
     * One income record. incomeType 3 is income from a gift received (describe names it);
     * mysteryFlag 2 hides the paying user.
     */
    public static class Info {
        private String describe = "";
        private int incomeType;
        private int mysteryFlag;
        private String relationNickname = "";
        private String relationHeadimgUrl = "";
        /**
         * The amount of this record is text and defaults to "0", so a record without it shows zero
         * rather than null.
         */
        private String incomeExcDiamondNum = "0";
        /**
         * The share ratio is stored as text exactly as received, with no parsing or range check
         * here.
         */
        private String shareRatio = "";
        /**
         * createTime is 0 when the reply omits it.
         */
        private long createTime;

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public int getIncomeType() {
            return incomeType;
        }

        public void setIncomeType(int incomeType) {
            this.incomeType = incomeType;
        }

        public int getMysteryFlag() {
            return mysteryFlag;
        }

        public void setMysteryFlag(int mysteryFlag) {
            this.mysteryFlag = mysteryFlag;
        }

        public String getRelationNickname() {
            return relationNickname;
        }

        public void setRelationNickname(String relationNickname) {
            this.relationNickname = relationNickname;
        }

        public String getRelationHeadimgUrl() {
            return relationHeadimgUrl;
        }

        public void setRelationHeadimgUrl(String relationHeadimgUrl) {
            this.relationHeadimgUrl = relationHeadimgUrl;
        }

        public String getIncomeExcDiamondNum() {
            return incomeExcDiamondNum;
        }

        public void setIncomeExcDiamondNum(String incomeExcDiamondNum) {
            this.incomeExcDiamondNum = incomeExcDiamondNum;
        }

        public String getShareRatio() {
            return shareRatio;
        }

        public void setShareRatio(String shareRatio) {
            this.shareRatio = shareRatio;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }
    }
}
