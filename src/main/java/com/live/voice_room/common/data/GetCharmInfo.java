/*
 * Builds a fixed table of charm-level display resources once, when the class loads, and hands out
 * entries by position. The static block fills the shared list with CharmInfo rows of resource ids
 * and then numbers them, so each row's level is its index plus one. get reads that list directly,
 * and every caller shares the same mutable rows.
 */
package com.live.voice_room.common.data;

import com.live.voice_room.R;

import java.util.ArrayList;

public class GetCharmInfo {

    /**
     * One row of the table: title is a string resource id, medal and big_medal are mipmap ids, and
     * bg is a drawable id. level is not set by the constructor and stays 0 until the static block
     * numbers the row.
     */
    static public class CharmInfo {
        public int level;//等级
        public int title;//称号
        public int medal;//勋章
        public int bg;//背景
        public int big_medal;

        public CharmInfo(int title, int medal, int bg, int big_medal) {
            this.title = title;
            this.medal = medal;
            this.bg = bg;
            this.big_medal = big_medal;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }
    }

    /**
     * Shared by all callers. Levels are set only once, in the static block, and are not recomputed
     * if the list changes later.
     */
    static public ArrayList<CharmInfo> list = new ArrayList<>();

    static {
        // The first row has its own bg and big medal. After it, rows come in runs of five that
        // share title, bg and big medal, each with its own medal. charm_level1 covers levels 1 to
        // 6, charm_level2 covers 7 to 11, and so on up to charm_level5 for 22 to 26.
        list.add(new CharmInfo(R.string.charm_level1, R.mipmap.mls1, R.drawable.charm_bg0, R.mipmap.ic_charm_0_bg));
        list.add(new CharmInfo(R.string.charm_level1, R.mipmap.zb_dj_1, R.drawable.charm_bg1, R.mipmap.ic_charm_1_bg));
        list.add(new CharmInfo(R.string.charm_level1, R.mipmap.zb_dj_2, R.drawable.charm_bg1, R.mipmap.ic_charm_1_bg));
        list.add(new CharmInfo(R.string.charm_level1, R.mipmap.zb_dj_3, R.drawable.charm_bg1, R.mipmap.ic_charm_1_bg));
        list.add(new CharmInfo(R.string.charm_level1, R.mipmap.zb_dj_4, R.drawable.charm_bg1, R.mipmap.ic_charm_1_bg));
        list.add(new CharmInfo(R.string.charm_level1, R.mipmap.zb_dj_5, R.drawable.charm_bg1, R.mipmap.ic_charm_1_bg));
        list.add(new CharmInfo(R.string.charm_level2, R.mipmap.zb_dj_6, R.drawable.charm_bg2, R.mipmap.ic_charm_2_bg));
        list.add(new CharmInfo(R.string.charm_level2, R.mipmap.zb_dj_7, R.drawable.charm_bg2, R.mipmap.ic_charm_2_bg));
        list.add(new CharmInfo(R.string.charm_level2, R.mipmap.zb_dj_8, R.drawable.charm_bg2, R.mipmap.ic_charm_2_bg));
        list.add(new CharmInfo(R.string.charm_level2, R.mipmap.zb_dj_9, R.drawable.charm_bg2, R.mipmap.ic_charm_2_bg));
        list.add(new CharmInfo(R.string.charm_level2, R.mipmap.zb_dj_10, R.drawable.charm_bg2, R.mipmap.ic_charm_2_bg));
        list.add(new CharmInfo(R.string.charm_level3, R.mipmap.zb_dj_11, R.drawable.charm_bg3, R.mipmap.ic_charm_3_bg));
        list.add(new CharmInfo(R.string.charm_level3, R.mipmap.zb_dj_12, R.drawable.charm_bg3, R.mipmap.ic_charm_3_bg));
        list.add(new CharmInfo(R.string.charm_level3, R.mipmap.zb_dj_13, R.drawable.charm_bg3, R.mipmap.ic_charm_3_bg));
        list.add(new CharmInfo(R.string.charm_level3, R.mipmap.zb_dj_14, R.drawable.charm_bg3, R.mipmap.ic_charm_3_bg));
        list.add(new CharmInfo(R.string.charm_level3, R.mipmap.zb_dj_15, R.drawable.charm_bg3, R.mipmap.ic_charm_3_bg));
        list.add(new CharmInfo(R.string.charm_level4, R.mipmap.zb_dj_16, R.drawable.charm_bg4, R.mipmap.ic_charm_4_bg));
        list.add(new CharmInfo(R.string.charm_level4, R.mipmap.zb_dj_17, R.drawable.charm_bg4, R.mipmap.ic_charm_4_bg));
        list.add(new CharmInfo(R.string.charm_level4, R.mipmap.zb_dj_18, R.drawable.charm_bg4, R.mipmap.ic_charm_4_bg));
        list.add(new CharmInfo(R.string.charm_level4, R.mipmap.zb_dj_19, R.drawable.charm_bg4, R.mipmap.ic_charm_4_bg));
        list.add(new CharmInfo(R.string.charm_level4, R.mipmap.zb_dj_20, R.drawable.charm_bg4, R.mipmap.ic_charm_4_bg));
        list.add(new CharmInfo(R.string.charm_level5, R.mipmap.zb_dj_21, R.drawable.charm_bg5, R.mipmap.ic_charm_5_bg));
        list.add(new CharmInfo(R.string.charm_level5, R.mipmap.zb_dj_22, R.drawable.charm_bg5, R.mipmap.ic_charm_5_bg));
        list.add(new CharmInfo(R.string.charm_level5, R.mipmap.zb_dj_23, R.drawable.charm_bg5, R.mipmap.ic_charm_5_bg));
        list.add(new CharmInfo(R.string.charm_level5, R.mipmap.zb_dj_24, R.drawable.charm_bg5, R.mipmap.ic_charm_5_bg));
        list.add(new CharmInfo(R.string.charm_level5, R.mipmap.zb_dj_25, R.drawable.charm_bg5, R.mipmap.ic_charm_5_bg));


        // Levels follow insertion order, so the first of the 26 rows gets level 1 and the last
        // gets 26. Inserting a row above would shift every later level.
        int len = list.size();
        for (int i = 0; i < len; i++) {
            final CharmInfo info = list.get(i);
            info.setLevel(i + 1);
        }
    }

    /**
     * The argument is used as a zero-based index with no range check. get(0) returns the level-1
     * row and get(25) the level-26 row. A negative value, or 26 and above, makes ArrayList.get
     * throw IndexOutOfBoundsException.
     */
    static public CharmInfo get(int charmlevel) {
        return list.get(charmlevel);
    }
}
