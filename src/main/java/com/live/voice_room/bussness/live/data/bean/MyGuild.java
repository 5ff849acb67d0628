/*
 * Holds a guild's basic details plus two nested records, reached through getChairmanPersonInfo and
 * getMyInfo. The nested classes are static, so each can be built and filled on its own and then
 * attached with setChairmanPersonInfo or setMyInfo. This class never creates either nested object,
 * so both stay null until a setter runs. Callers must check for null before reading their fields.
 */
package com.live.voice_room.bussness.live.data.bean;

public class MyGuild {

    private int guildId;
    private String guildName;
    private String guildLogo;
    private String guildRemark;
    private int userNum;
    private int tvNum;
    /**
     * Both nested references start as null, and their getters return null until the matching
     * setter has stored an object.
     */
    private ChairmanPersonInfo chairmanPersonInfo;
    private MyInfo myInfo;

    public void setGuildId(int guildId) {
        this.guildId = guildId;
    }

    public int getGuildId() {
        return guildId;
    }

    public void setGuildName(String guildName) {
        this.guildName = guildName;
    }

    public String getGuildName() {
        return guildName;
    }

    public void setGuildLogo(String guildLogo) {
        this.guildLogo = guildLogo;
    }

    public String getGuildLogo() {
        return guildLogo;
    }

    public void setGuildRemark(String guildRemark) {
        this.guildRemark = guildRemark;
    }

    public String getGuildRemark() {
        return guildRemark;
    }

    public void setUserNum(int userNum) {
        this.userNum = userNum;
    }

    public int getUserNum() {
        return userNum;
    }

    public void setTvNum(int tvNum) {
        this.tvNum = tvNum;
    }

    public int getTvNum() {
        return tvNum;
    }

    public void setChairmanPersonInfo(ChairmanPersonInfo chairmanPersonInfo) {
        this.chairmanPersonInfo = chairmanPersonInfo;
    }

    public ChairmanPersonInfo getChairmanPersonInfo() {
        return chairmanPersonInfo;
    }

    /**
     * Stores the given object by reference, so later changes made through the caller's reference
     * also appear here.
     */
    public void setMyInfo(MyInfo myInfo) {
        this.myInfo = myInfo;
    }

    public MyInfo getMyInfo() {
        return myInfo;
    }

    /**
     * Static nested class, so it needs no enclosing MyGuild instance. Its role is a String, while
     * MyInfo stores role as an int, so the two role values cannot be assigned to each other
     * directly.
     */
    public static class ChairmanPersonInfo {
        private int userId;
        private String role;
        private int numId;
        private String nickname;
        private String headimgUrl;

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getUserId() {
            return userId;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public String getRole() {
            return role;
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

    }


    /**
     * Static nested class with the same fields as ChairmanPersonInfo, except that role is an int
     * and auditStatus is added.
     */
    public static class MyInfo {
        private int userId;
        private int role;
        private int numId;
        private String nickname;
        private String headimgUrl;
        /**
         * Declared without a modifier, so code in this package can set it directly; it defaults to
         * zero.
         */
        int auditStatus;

        public int getAuditStatus() {
            return auditStatus;
        }

        public void setAuditStatus(int auditStatus) {
            this.auditStatus = auditStatus;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getUserId() {
            return userId;
        }

        public void setRole(int role) {
            this.role = role;
        }

        public int getRole() {
            return role;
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

    }
}
