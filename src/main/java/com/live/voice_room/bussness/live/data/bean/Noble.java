/*
 * Holds one page of results: counters, a String, a sub-code and a list of Result entries. No
 * method derives one counter from another. totalCount, totalPage, pageNo and pageSize are each
 * stored as given, so nothing here keeps them consistent with the list's size. Result is an inner,
 * non-static class, so each instance is tied to an enclosing Noble object.
 */
package com.live.voice_room.bussness.live.data.bean;

import java.util.List;

public class Noble {
    private int totalCount;
    private int pageNo;
    private int pageSize;
    private int totalPage;
    private String properties;
    private int subCode;
    /**
     * Null until setResult runs. The getter returns this same list reference, so a caller's edits
     * change the list held here.
     */
    private List<Result> result;

    public void setResult(List<Result> result) {
        this.result = result;
    }

    public List<Result> getResult() {
        return result;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public String getProperties() {
        return properties;
    }

    public void setSubCode(int subCode) {
        this.subCode = subCode;
    }

    public int getSubCode() {
        return subCode;
    }

    /**
     * Declared without static, so creating one in code needs an existing Noble, as in noble.new
     * Result(). Its setters, like the outer ones, store values without checks.
     */
    public class Result {
        private int id;
        private int userId;
        private int nobleType;
        /**
         * A long that is only stored; nothing here compares it with the current time or with other
         * entries.
         */
        private long expireTime;
        private int medalStatus;
        private int numId;
        private String nickname;
        private String headimgUrl;
        private int platformLevel;
        private int wealthLevel;
        private int charmLevel;

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getUserId() {
            return userId;
        }

        public void setNobleType(int nobleType) {
            this.nobleType = nobleType;
        }

        public int getNobleType() {
            return nobleType;
        }

        public void setExpireTime(long expireTime) {
            this.expireTime = expireTime;
        }

        public long getExpireTime() {
            return expireTime;
        }

        public void setMedalStatus(int medalStatus) {
            this.medalStatus = medalStatus;
        }

        public int getMedalStatus() {
            return medalStatus;
        }

        public void setNumId(int numId) {
            this.numId = numId;
        }

        public int getNumId() {
            return numId;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getNickname() {
            return nickname;
        }

        public void setHeadimgUrl(String headimgUrl) {
            this.headimgUrl = headimgUrl;
        }

        public String getHeadimgUrl() {
            return headimgUrl;
        }

        public void setPlatformLevel(int platformLevel) {
            this.platformLevel = platformLevel;
        }

        public int getPlatformLevel() {
            return platformLevel;
        }

        public void setWealthLevel(int wealthLevel) {
            this.wealthLevel = wealthLevel;
        }

        public int getWealthLevel() {
            return wealthLevel;
        }

        public void setCharmLevel(int charmLevel) {
            this.charmLevel = charmLevel;
        }

        public int getCharmLevel() {
            return charmLevel;
        }
    }
}
