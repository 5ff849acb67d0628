/*
 * Holds one page of a ranking as plain getters and setters: the page counters pageNo and
 * totalPage, and a list of Rank rows, each with ids, a place, a flag and display texts. Nothing is
 * computed here. Fields the reply leaves out keep their defaults, which are 0 for the numbers and
 * "" for the texts.
 */
package com.live.voice_room.bussness.user.anchorCenter.data.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a guild's ranking. result starts as an empty list; entries are filled from the
 * reply. mysteryFlag 2 marks a member who hides behind the mystery person.
 */
public class GuildRank {
    private int pageNo;
    private int totalPage;
    /**
     * setResult stores whatever it is given, so passing null makes getResult return null despite
     * this empty default.
     */
    private List<Rank> result = new ArrayList<>();

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public List<Rank> getResult() {
        return result;
    }

    public void setResult(List<Rank> result) {
        this.result = result;
    }

    public static class Rank {
        private long id;
        private long userId;
        private int rankNum;
        private int mysteryFlag;
        /**
         * The texts start as "" so a row whose reply lacks them still reads as non-null. The
         * setters store what they get, including null.
         */
        private String headimgUrl = "";
        private String nickname = "";
        /**
         * The diamond count is kept as text, so it is shown as received, and any arithmetic on it
         * needs parsing first.
         */
        private String diamondNum = "";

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

        public String getDiamondNum() {
            return diamondNum;
        }

        public void setDiamondNum(String diamondNum) {
            this.diamondNum = diamondNum;
        }
    }
}
