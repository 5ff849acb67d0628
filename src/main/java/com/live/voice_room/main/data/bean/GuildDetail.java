/*
 * Describes one guild as mutable fields with getter/setter pairs: ids and texts, a creation time,
 * the viewer's join state and a nested chairman record. Strings start empty and numbers at 0; the
 * chairman field has no initializer, so it stays null until setChairmanPersonInfo is called, and
 * readers of its fields must check it first.
 */
package com.live.voice_room.main.data.bean;

/**
 * A guild's page. joinGuildStatus: 0 not applied, 1 applying, 2 joined. chairmanPersonInfo is
 * null when the guild reports no chairman.
 */
public class GuildDetail {
    /**
     * guildId is an int while the chairman's userId is a long, so the two ids are not
     * interchangeable without a conversion.
     */
    private int guildId;
    private String guildName = "";
    private String guildCover = "";
    private String guildLogo = "";
    private String guildRemark = "";
    private long createTime;
    /**
     * Starts at 0, the not-applied value, so an unset state looks like a guild the viewer never
     * applied to.
     */
    private int joinGuildStatus;
    private ChairmanPersonInfo chairmanPersonInfo;

    public int getGuildId() {
        return guildId;
    }

    public void setGuildId(int guildId) {
        this.guildId = guildId;
    }

    public String getGuildName() {
        return guildName;
    }

    public void setGuildName(String guildName) {
        this.guildName = guildName;
    }

    public String getGuildCover() {
        return guildCover;
    }

    public void setGuildCover(String guildCover) {
        this.guildCover = guildCover;
    }

    public String getGuildLogo() {
        return guildLogo;
    }

    public void setGuildLogo(String guildLogo) {
        this.guildLogo = guildLogo;
    }

    public String getGuildRemark() {
        return guildRemark;
    }

    public void setGuildRemark(String guildRemark) {
        this.guildRemark = guildRemark;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getJoinGuildStatus() {
        return joinGuildStatus;
    }

    public void setJoinGuildStatus(int joinGuildStatus) {
        this.joinGuildStatus = joinGuildStatus;
    }

    public ChairmanPersonInfo getChairmanPersonInfo() {
        return chairmanPersonInfo;
    }

    public void setChairmanPersonInfo(ChairmanPersonInfo chairmanPersonInfo) {
        this.chairmanPersonInfo = chairmanPersonInfo;
    }

    /**
     * The guild's chairman.
     */
    public static class ChairmanPersonInfo {
        /**
         * Holds the chairman's id as a long, with avatar and nickname starting empty rather than
         * null.
         */
        private long userId;
        private String headimgUrl = "";
        private String nickname = "";

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getHeadimgUrl() {
            return headimgUrl;
        }

        public void setHeadimgUrl(String headimgUrl) {
            this.headimgUrl = headimgUrl;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }
}
