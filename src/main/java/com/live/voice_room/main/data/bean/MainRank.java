/*
 * Wraps one ranking as a single list of RankInfo places, each carrying the user, avatar, nickname,
 * diamond total, place number, mystery flag and live-room tag. The list has no initializer, so
 * getResult() returns null until setResult runs; strings in each place start empty and numbers at
 * 0.
 */
package com.live.voice_room.main.data.bean;

import java.util.List;

/**
 * One ranking list; result stays null when the reply has none.
 */
public class MainRank {
    private List<RankInfo> result;

    public List<RankInfo> getResult() {
        return result;
    }

    public void setResult(List<RankInfo> result) {
        this.result = result;
    }

    /**
     * One place: userFollowTag is the room id the user is live in (0 when not live); mysteryFlag 2
     * hides the user.
     */
    public static class RankInfo {
        private long userId;
        private String headimgUrl = "";
        private String nickname = "";
        /**
         * A long, so diamond totals beyond the int range still fit.
         */
        private long diamondNum;
        /**
         * The place number as stored, kept apart from the entry's position in result; nothing here
         * keeps the two in step.
         */
        private int rankNum;
        private int mysteryFlag;
        /**
         * Its default 0 is the not-live value, so a place whose tag was never set reads as
         * offline.
         */
        private long userFollowTag;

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

        public long getDiamondNum() {
            return diamondNum;
        }

        public void setDiamondNum(long diamondNum) {
            this.diamondNum = diamondNum;
        }

        public int getRankNum() {
            return rankNum;
        }

        public void setRankNum(int rankNum) {
            this.rankNum = rankNum;
        }

        public int getMysteryFlag() {
            return mysteryFlag;
        }

        public void setMysteryFlag(int mysteryFlag) {
            this.mysteryFlag = mysteryFlag;
        }

        public long getUserFollowTag() {
            return userFollowTag;
        }

        public void setUserFollowTag(long userFollowTag) {
            this.userFollowTag = userFollowTag;
        }
    }
}
