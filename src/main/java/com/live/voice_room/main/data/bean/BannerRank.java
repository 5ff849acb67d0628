/*
 * Groups five ranking lists, each a list of RankData entries with an avatar and a mystery flag,
 * kept in separate fields with getter/setter pairs. Unlike the page beans these lists have no
 * initializer, so each getter returns null until its setter runs, and callers must check before
 * iterating.
 */
package com.live.voice_room.main.data.bean;

import java.util.List;

/**
 * The top places of each ranking for the home banner; a ranking the reply leaves out stays null.
 */
public class BannerRank {
    /**
     * All five fields share the RankData type, so an entry from any ranking is read the same way;
     * the getters return the stored list itself, not a copy.
     */
    private List<RankData> tigerRank;
    private List<RankData> popularityRank;
    private List<RankData> shenhaoRank;
    private List<RankData> charmRank;
    private List<RankData> prideRank;

    public List<RankData> getTigerRank() {
        return tigerRank;
    }

    public void setTigerRank(List<RankData> tigerRank) {
        this.tigerRank = tigerRank;
    }

    public List<RankData> getPopularityRank() {
        return popularityRank;
    }

    public void setPopularityRank(List<RankData> popularityRank) {
        this.popularityRank = popularityRank;
    }

    public List<RankData> getShenhaoRank() {
        return shenhaoRank;
    }

    public void setShenhaoRank(List<RankData> shenhaoRank) {
        this.shenhaoRank = shenhaoRank;
    }

    public List<RankData> getCharmRank() {
        return charmRank;
    }

    public void setCharmRank(List<RankData> charmRank) {
        this.charmRank = charmRank;
    }

    public List<RankData> getPrideRank() {
        return prideRank;
    }

    public void setPrideRank(List<RankData> prideRank) {
        this.prideRank = prideRank;
    }

    /**
     * One place: the avatar, hidden behind the mystery person when mysteryFlag is 2.
     */
    public static class RankData {
        private String headimgUrl = "";
        /**
         * Starts at 0, which is not 2, so an entry whose flag was never set shows its own
         * headimgUrl.
         */
        private int mysteryFlag;

        public String getHeadimgUrl() {
            return headimgUrl;
        }

        public void setHeadimgUrl(String headimgUrl) {
            this.headimgUrl = headimgUrl;
        }

        public int getMysteryFlag() {
            return mysteryFlag;
        }

        public void setMysteryFlag(int mysteryFlag) {
            this.mysteryFlag = mysteryFlag;
        }
    }
}
