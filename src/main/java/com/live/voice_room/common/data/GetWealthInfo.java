/*
 * Builds a fixed, ordered table of 140 display entries when the class loads, and looks an entry up
 * by its 1-based position. Each WealthInfo bundles resource ids for a medal icon, a background, a
 * horizontal background and a big medal, plus a sub_level counter that restarts whenever the title
 * string changes. The static initializer appends the entries in ascending order, then a final loop
 * stamps level and title with each entry's 1-based position, so position n sits at list index n-1.
 * get clamps any requested level into 1..list.size() before indexing, so a value out of range
 * returns the first or last entry instead of throwing. The list and the entries it hands out are
 * public, mutable objects shared by every caller of get.
 */
package com.live.voice_room.common.data;

import com.live.voice_room.R;

import java.util.ArrayList;

/**
 * Pure holder of static state: the table, its initializer, the lookup and the nested row type are
 * all static, so nothing here needs an instance of the outer class.
 */
public class GetWealthInfo {
    /**
     * One row of the table. The constructor fills the four image fields and title; level and
     * sub_level start at 0 and only get values from setSub_level, setLevel or the numbering loop
     * at the end of the static block.
     */
    public static class WealthInfo {
        /**
         * Receives a string resource id from the constructor, but the numbering loop at the end of
         * the static block assigns the entry's 1-based position to it, so once the class has
         * loaded it holds the same number as level.
         */
        public int title;
        /**
         * Mipmap id of the small icon. Runs of consecutive entries share one id, for example
         * positions 1 to 15 all carry ic_wealth_1, so the icon changes far less often than the
         * title string.
         */
        public int medal;
        /**
         * Drawable id of the background. Every row in the table passes the same drawable here and
         * to horizontalBg, so the two fields only differ if a caller later writes one of them.
         */
        public int bg;
        /**
         * Held as its own field apart from bg, so a row can be given a different horizontal image
         * by changing only this argument in its add call.
         */
        public int horizontalBg;
        /**
         * 1-based position of the entry in list once the static initializer has run. While list
         * keeps its order, get(n) for 1 <= n <= list.size() returns the entry whose level equals
         * n.
         */
        public int level;
        /**
         * Step within a run of entries that share one title string: it counts 1..5 for the first
         * fourteen strings and 1..10 for the last seven, restarting at 1 each time the string
         * changes.
         */
        public int sub_level;
        /**
         * Mipmap id paired with medal; in the table it switches to a new id at exactly the same
         * positions as medal does.
         */
        public int big_medal;


        /**
         * level and sub_level are not parameters: they stay 0 after construction and must be
         * filled in afterwards, which the table does by chaining setSub_level and running the
         * numbering loop.
         */
        public WealthInfo(int title, int medal, int bg, int horizontalBg, int big_medal) {
            this.title = title;
            this.medal = medal;
            this.bg = bg;
            this.horizontalBg = horizontalBg;
            this.big_medal = big_medal;
        }

        /**
         * Returns this, so the call can be chained onto new WealthInfo(...) and the finished
         * object passed straight to list.add in a single expression.
         */
        public WealthInfo setSub_level(int sub_level) {
            this.sub_level = sub_level;
            return this;
        }

        /**
         * Same chaining pattern as setSub_level. On a table entry the value written here is what
         * get and later readers see, because each entry is a single shared instance.
         */
        public WealthInfo setLevel(int level) {
            this.level = level;
            return this;
        }
    }



    /**
     * Order is the contract: get indexes this list by position and the numbering loop derives
     * level from it. Adding, removing or reordering entries shifts which entry each level maps to,
     * and get needs the list to hold at least one entry.
     */
    public static ArrayList<WealthInfo> list = new ArrayList<>();

    static {
        // Each add lands at the next position, and that position later becomes the entry's level.
        // Positions 1 to 5 carry wealth_level01 with sub_level 1 through 5 and the first icon set.
        list.add(new WealthInfo(R.string.wealth_level01, R.mipmap.ic_wealth_1, R.drawable.wealth_bg01, R.drawable.wealth_bg01, R.mipmap.ic_wealth_1_bg).setSub_level(1));
        list.add(new WealthInfo(R.string.wealth_level01, R.mipmap.ic_wealth_1, R.drawable.wealth_bg01, R.drawable.wealth_bg01, R.mipmap.ic_wealth_1_bg).setSub_level(2));
        list.add(new WealthInfo(R.string.wealth_level01, R.mipmap.ic_wealth_1, R.drawable.wealth_bg01, R.drawable.wealth_bg01, R.mipmap.ic_wealth_1_bg).setSub_level(3));
        list.add(new WealthInfo(R.string.wealth_level01, R.mipmap.ic_wealth_1, R.drawable.wealth_bg01, R.drawable.wealth_bg01, R.mipmap.ic_wealth_1_bg).setSub_level(4));
        list.add(new WealthInfo(R.string.wealth_level01, R.mipmap.ic_wealth_1, R.drawable.wealth_bg01, R.drawable.wealth_bg01, R.mipmap.ic_wealth_1_bg).setSub_level(5));
        // Position 6 starts the second title string: get(6) reads index 5 and returns this entry,
        // which ends up with level 6 and sub_level 1.
        list.add(new WealthInfo(R.string.wealth_level02, R.mipmap.ic_wealth_1, R.drawable.wealth_bg01, R.drawable.wealth_bg01, R.mipmap.ic_wealth_1_bg).setSub_level(1));
        list.add(new WealthInfo(R.string.wealth_level02, R.mipmap.ic_wealth_1, R.drawable.wealth_bg01, R.drawable.wealth_bg01, R.mipmap.ic_wealth_1_bg).setSub_level(2));
        list.add(new WealthInfo(R.string.wealth_level02, R.mipmap.ic_wealth_1, R.drawable.wealth_bg01, R.drawable.wealth_bg01, R.mipmap.ic_wealth_1_bg).setSub_level(3));
        list.add(new WealthInfo(R.string.wealth_level02, R.mipmap.ic_wealth_1, R.drawable.wealth_bg01, R.drawable.wealth_bg01, R.mipmap.ic_wealth_1_bg).setSub_level(4));
        list.add(new WealthInfo(R.string.wealth_level02, R.mipmap.ic_wealth_1, R.drawable.wealth_bg01, R.drawable.wealth_bg01, R.mipmap.ic_wealth_1_bg).setSub_level(5));
        list.add(new WealthInfo(R.string.wealth_level03, R.mipmap.ic_wealth_1, R.drawable.wealth_bg01, R.drawable.wealth_bg01, R.mipmap.ic_wealth_1_bg).setSub_level(1));
        list.add(new WealthInfo(R.string.wealth_level03, R.mipmap.ic_wealth_1, R.drawable.wealth_bg01, R.drawable.wealth_bg01, R.mipmap.ic_wealth_1_bg).setSub_level(2));
        list.add(new WealthInfo(R.string.wealth_level03, R.mipmap.ic_wealth_1, R.drawable.wealth_bg01, R.drawable.wealth_bg01, R.mipmap.ic_wealth_1_bg).setSub_level(3));
        list.add(new WealthInfo(R.string.wealth_level03, R.mipmap.ic_wealth_1, R.drawable.wealth_bg01, R.drawable.wealth_bg01, R.mipmap.ic_wealth_1_bg).setSub_level(4));
        list.add(new WealthInfo(R.string.wealth_level03, R.mipmap.ic_wealth_1, R.drawable.wealth_bg01, R.drawable.wealth_bg01, R.mipmap.ic_wealth_1_bg).setSub_level(5));
        // Position 16 is the first entry with the second icon and background set, which positions
        // 16 to 30 share across three five-entry runs.
        list.add(new WealthInfo(R.string.wealth_level04, R.mipmap.ic_wealth_2, R.drawable.wealth_bg02, R.drawable.wealth_bg02, R.mipmap.ic_wealth_2_bg).setSub_level(1));
        list.add(new WealthInfo(R.string.wealth_level04, R.mipmap.ic_wealth_2, R.drawable.wealth_bg02, R.drawable.wealth_bg02, R.mipmap.ic_wealth_2_bg).setSub_level(2));
        list.add(new WealthInfo(R.string.wealth_level04, R.mipmap.ic_wealth_2, R.drawable.wealth_bg02, R.drawable.wealth_bg02, R.mipmap.ic_wealth_2_bg).setSub_level(3));
        list.add(new WealthInfo(R.string.wealth_level04, R.mipmap.ic_wealth_2, R.drawable.wealth_bg02, R.drawable.wealth_bg02, R.mipmap.ic_wealth_2_bg).setSub_level(4));
        list.add(new WealthInfo(R.string.wealth_level04, R.mipmap.ic_wealth_2, R.drawable.wealth_bg02, R.drawable.wealth_bg02, R.mipmap.ic_wealth_2_bg).setSub_level(5));
        // Position 21, the wealth_level05 run; the icon set stays the same, only the string
        // changes.
        list.add(new WealthInfo(R.string.wealth_level05, R.mipmap.ic_wealth_2, R.drawable.wealth_bg02, R.drawable.wealth_bg02, R.mipmap.ic_wealth_2_bg).setSub_level(1));
        list.add(new WealthInfo(R.string.wealth_level05, R.mipmap.ic_wealth_2, R.drawable.wealth_bg02, R.drawable.wealth_bg02, R.mipmap.ic_wealth_2_bg).setSub_level(2));
        list.add(new WealthInfo(R.string.wealth_level05, R.mipmap.ic_wealth_2, R.drawable.wealth_bg02, R.drawable.wealth_bg02, R.mipmap.ic_wealth_2_bg).setSub_level(3));
        list.add(new WealthInfo(R.string.wealth_level05, R.mipmap.ic_wealth_2, R.drawable.wealth_bg02, R.drawable.wealth_bg02, R.mipmap.ic_wealth_2_bg).setSub_level(4));
        list.add(new WealthInfo(R.string.wealth_level05, R.mipmap.ic_wealth_2, R.drawable.wealth_bg02, R.drawable.wealth_bg02, R.mipmap.ic_wealth_2_bg).setSub_level(5));
        list.add(new WealthInfo(R.string.wealth_level06, R.mipmap.ic_wealth_2, R.drawable.wealth_bg02, R.drawable.wealth_bg02, R.mipmap.ic_wealth_2_bg).setSub_level(1));
        list.add(new WealthInfo(R.string.wealth_level06, R.mipmap.ic_wealth_2, R.drawable.wealth_bg02, R.drawable.wealth_bg02, R.mipmap.ic_wealth_2_bg).setSub_level(2));
        list.add(new WealthInfo(R.string.wealth_level06, R.mipmap.ic_wealth_2, R.drawable.wealth_bg02, R.drawable.wealth_bg02, R.mipmap.ic_wealth_2_bg).setSub_level(3));
        list.add(new WealthInfo(R.string.wealth_level06, R.mipmap.ic_wealth_2, R.drawable.wealth_bg02, R.drawable.wealth_bg02, R.mipmap.ic_wealth_2_bg).setSub_level(4));
        list.add(new WealthInfo(R.string.wealth_level06, R.mipmap.ic_wealth_2, R.drawable.wealth_bg02, R.drawable.wealth_bg02, R.mipmap.ic_wealth_2_bg).setSub_level(5));
        // Positions 31 to 45 share the third icon set across wealth_level07, 08 and 09.
        list.add(new WealthInfo(R.string.wealth_level07, R.mipmap.ic_wealth_3, R.drawable.wealth_bg03, R.drawable.wealth_bg03, R.mipmap.ic_wealth_3_bg).setSub_level(1));
        list.add(new WealthInfo(R.string.wealth_level07, R.mipmap.ic_wealth_3, R.drawable.wealth_bg03, R.drawable.wealth_bg03, R.mipmap.ic_wealth_3_bg).setSub_level(2));
        list.add(new WealthInfo(R.string.wealth_level07, R.mipmap.ic_wealth_3, R.drawable.wealth_bg03, R.drawable.wealth_bg03, R.mipmap.ic_wealth_3_bg).setSub_level(3));
        list.add(new WealthInfo(R.string.wealth_level07, R.mipmap.ic_wealth_3, R.drawable.wealth_bg03, R.drawable.wealth_bg03, R.mipmap.ic_wealth_3_bg).setSub_level(4));
        list.add(new WealthInfo(R.string.wealth_level07, R.mipmap.ic_wealth_3, R.drawable.wealth_bg03, R.drawable.wealth_bg03, R.mipmap.ic_wealth_3_bg).setSub_level(5));
        list.add(new WealthInfo(R.string.wealth_level08, R.mipmap.ic_wealth_3, R.drawable.wealth_bg03, R.drawable.wealth_bg03, R.mipmap.ic_wealth_3_bg).setSub_level(1));
        list.add(new WealthInfo(R.string.wealth_level08, R.mipmap.ic_wealth_3, R.drawable.wealth_bg03, R.drawable.wealth_bg03, R.mipmap.ic_wealth_3_bg).setSub_level(2));
        list.add(new WealthInfo(R.string.wealth_level08, R.mipmap.ic_wealth_3, R.drawable.wealth_bg03, R.drawable.wealth_bg03, R.mipmap.ic_wealth_3_bg).setSub_level(3));
        list.add(new WealthInfo(R.string.wealth_level08, R.mipmap.ic_wealth_3, R.drawable.wealth_bg03, R.drawable.wealth_bg03, R.mipmap.ic_wealth_3_bg).setSub_level(4));
        list.add(new WealthInfo(R.string.wealth_level08, R.mipmap.ic_wealth_3, R.drawable.wealth_bg03, R.drawable.wealth_bg03, R.mipmap.ic_wealth_3_bg).setSub_level(5));
        list.add(new WealthInfo(R.string.wealth_level09, R.mipmap.ic_wealth_3, R.drawable.wealth_bg03, R.drawable.wealth_bg03, R.mipmap.ic_wealth_3_bg).setSub_level(1));
        list.add(new WealthInfo(R.string.wealth_level09, R.mipmap.ic_wealth_3, R.drawable.wealth_bg03, R.drawable.wealth_bg03, R.mipmap.ic_wealth_3_bg).setSub_level(2));
        list.add(new WealthInfo(R.string.wealth_level09, R.mipmap.ic_wealth_3, R.drawable.wealth_bg03, R.drawable.wealth_bg03, R.mipmap.ic_wealth_3_bg).setSub_level(3));
        list.add(new WealthInfo(R.string.wealth_level09, R.mipmap.ic_wealth_3, R.drawable.wealth_bg03, R.drawable.wealth_bg03, R.mipmap.ic_wealth_3_bg).setSub_level(4));
        list.add(new WealthInfo(R.string.wealth_level09, R.mipmap.ic_wealth_3, R.drawable.wealth_bg03, R.drawable.wealth_bg03, R.mipmap.ic_wealth_3_bg).setSub_level(5));
        // Positions 46 to 60 share the fourth icon set across wealth_level10, 11 and 12.
        list.add(new WealthInfo(R.string.wealth_level10, R.mipmap.ic_wealth_4, R.drawable.wealth_bg04, R.drawable.wealth_bg04, R.mipmap.ic_wealth_4_bg).setSub_level(1));
        list.add(new WealthInfo(R.string.wealth_level10, R.mipmap.ic_wealth_4, R.drawable.wealth_bg04, R.drawable.wealth_bg04, R.mipmap.ic_wealth_4_bg).setSub_level(2));
        list.add(new WealthInfo(R.string.wealth_level10, R.mipmap.ic_wealth_4, R.drawable.wealth_bg04, R.drawable.wealth_bg04, R.mipmap.ic_wealth_4_bg).setSub_level(3));
        list.add(new WealthInfo(R.string.wealth_level10, R.mipmap.ic_wealth_4, R.drawable.wealth_bg04, R.drawable.wealth_bg04, R.mipmap.ic_wealth_4_bg).setSub_level(4));
        list.add(new WealthInfo(R.string.wealth_level10, R.mipmap.ic_wealth_4, R.drawable.wealth_bg04, R.drawable.wealth_bg04, R.mipmap.ic_wealth_4_bg).setSub_level(5));
        list.add(new WealthInfo(R.string.wealth_level11, R.mipmap.ic_wealth_4, R.drawable.wealth_bg04, R.drawable.wealth_bg04, R.mipmap.ic_wealth_4_bg).setSub_level(1));
        list.add(new WealthInfo(R.string.wealth_level11, R.mipmap.ic_wealth_4, R.drawable.wealth_bg04, R.drawable.wealth_bg04, R.mipmap.ic_wealth_4_bg).setSub_level(2));
        list.add(new WealthInfo(R.string.wealth_level11, R.mipmap.ic_wealth_4, R.drawable.wealth_bg04, R.drawable.wealth_bg04, R.mipmap.ic_wealth_4_bg).setSub_level(3));
        list.add(new WealthInfo(R.string.wealth_level11, R.mipmap.ic_wealth_4, R.drawable.wealth_bg04, R.drawable.wealth_bg04, R.mipmap.ic_wealth_4_bg).setSub_level(4));
        list.add(new WealthInfo(R.string.wealth_level11, R.mipmap.ic_wealth_4, R.drawable.wealth_bg04, R.drawable.wealth_bg04, R.mipmap.ic_wealth_4_bg).setSub_level(5));
        list.add(new WealthInfo(R.string.wealth_level12, R.mipmap.ic_wealth_4, R.drawable.wealth_bg04, R.drawable.wealth_bg04, R.mipmap.ic_wealth_4_bg).setSub_level(1));
        list.add(new WealthInfo(R.string.wealth_level12, R.mipmap.ic_wealth_4, R.drawable.wealth_bg04, R.drawable.wealth_bg04, R.mipmap.ic_wealth_4_bg).setSub_level(2));
        list.add(new WealthInfo(R.string.wealth_level12, R.mipmap.ic_wealth_4, R.drawable.wealth_bg04, R.drawable.wealth_bg04, R.mipmap.ic_wealth_4_bg).setSub_level(3));
        list.add(new WealthInfo(R.string.wealth_level12, R.mipmap.ic_wealth_4, R.drawable.wealth_bg04, R.drawable.wealth_bg04, R.mipmap.ic_wealth_4_bg).setSub_level(4));
        list.add(new WealthInfo(R.string.wealth_level12, R.mipmap.ic_wealth_4, R.drawable.wealth_bg04, R.drawable.wealth_bg04, R.mipmap.ic_wealth_4_bg).setSub_level(5));
        // Positions 61 to 80 use the fifth icon set: the wealth_level13 and wealth_level14 runs
        // have five entries each, and wealth_level15 has ten.
        list.add(new WealthInfo(R.string.wealth_level13, R.mipmap.ic_wealth_5, R.drawable.wealth_bg05, R.drawable.wealth_bg05, R.mipmap.ic_wealth_5_bg).setSub_level(1));
        list.add(new WealthInfo(R.string.wealth_level13, R.mipmap.ic_wealth_5, R.drawable.wealth_bg05, R.drawable.wealth_bg05, R.mipmap.ic_wealth_5_bg).setSub_level(2));
        list.add(new WealthInfo(R.string.wealth_level13, R.mipmap.ic_wealth_5, R.drawable.wealth_bg05, R.drawable.wealth_bg05, R.mipmap.ic_wealth_5_bg).setSub_level(3));
        list.add(new WealthInfo(R.string.wealth_level13, R.mipmap.ic_wealth_5, R.drawable.wealth_bg05, R.drawable.wealth_bg05, R.mipmap.ic_wealth_5_bg).setSub_level(4));
        list.add(new WealthInfo(R.string.wealth_level13, R.mipmap.ic_wealth_5, R.drawable.wealth_bg05, R.drawable.wealth_bg05, R.mipmap.ic_wealth_5_bg).setSub_level(5));
        list.add(new WealthInfo(R.string.wealth_level14, R.mipmap.ic_wealth_5, R.drawable.wealth_bg05, R.drawable.wealth_bg05, R.mipmap.ic_wealth_5_bg).setSub_level(1));
        list.add(new WealthInfo(R.string.wealth_level14, R.mipmap.ic_wealth_5, R.drawable.wealth_bg05, R.drawable.wealth_bg05, R.mipmap.ic_wealth_5_bg).setSub_level(2));
        list.add(new WealthInfo(R.string.wealth_level14, R.mipmap.ic_wealth_5, R.drawable.wealth_bg05, R.drawable.wealth_bg05, R.mipmap.ic_wealth_5_bg).setSub_level(3));
        list.add(new WealthInfo(R.string.wealth_level14, R.mipmap.ic_wealth_5, R.drawable.wealth_bg05, R.drawable.wealth_bg05, R.mipmap.ic_wealth_5_bg).setSub_level(4));
        list.add(new WealthInfo(R.string.wealth_level14, R.mipmap.ic_wealth_5, R.drawable.wealth_bg05, R.drawable.wealth_bg05, R.mipmap.ic_wealth_5_bg).setSub_level(5));
        // Position 71, wealth_level15 with sub_level 1. From here on each string gets ten entries
        // instead of five, so the string for position p is (p-1)/5+1 for p in 1..70 but
        // 15+(p-71)/10 for p in 71..140; for example p=70 gives 14 and p=140 gives 21.
        list.add(new WealthInfo(R.string.wealth_level15, R.mipmap.ic_wealth_5, R.drawable.wealth_bg05, R.drawable.wealth_bg05, R.mipmap.ic_wealth_5_bg).setSub_level(1));
        list.add(new WealthInfo(R.string.wealth_level15, R.mipmap.ic_wealth_5, R.drawable.wealth_bg05, R.drawable.wealth_bg05, R.mipmap.ic_wealth_5_bg).setSub_level(2));
        list.add(new WealthInfo(R.string.wealth_level15, R.mipmap.ic_wealth_5, R.drawable.wealth_bg05, R.drawable.wealth_bg05, R.mipmap.ic_wealth_5_bg).setSub_level(3));
        list.add(new WealthInfo(R.string.wealth_level15, R.mipmap.ic_wealth_5, R.drawable.wealth_bg05, R.drawable.wealth_bg05, R.mipmap.ic_wealth_5_bg).setSub_level(4));
        list.add(new WealthInfo(R.string.wealth_level15, R.mipmap.ic_wealth_5, R.drawable.wealth_bg05, R.drawable.wealth_bg05, R.mipmap.ic_wealth_5_bg).setSub_level(5));
        // sub_level goes past 5 here, at position 76, and reaches 10 at position 80; code that
        // expects sub_level to stay within 1..5 sees larger values from this entry on.
        list.add(new WealthInfo(R.string.wealth_level15, R.mipmap.ic_wealth_5, R.drawable.wealth_bg05, R.drawable.wealth_bg05, R.mipmap.ic_wealth_5_bg).setSub_level(6));
        list.add(new WealthInfo(R.string.wealth_level15, R.mipmap.ic_wealth_5, R.drawable.wealth_bg05, R.drawable.wealth_bg05, R.mipmap.ic_wealth_5_bg).setSub_level(7));
        list.add(new WealthInfo(R.string.wealth_level15, R.mipmap.ic_wealth_5, R.drawable.wealth_bg05, R.drawable.wealth_bg05, R.mipmap.ic_wealth_5_bg).setSub_level(8));
        list.add(new WealthInfo(R.string.wealth_level15, R.mipmap.ic_wealth_5, R.drawable.wealth_bg05, R.drawable.wealth_bg05, R.mipmap.ic_wealth_5_bg).setSub_level(9));
        list.add(new WealthInfo(R.string.wealth_level15, R.mipmap.ic_wealth_5, R.drawable.wealth_bg05, R.drawable.wealth_bg05, R.mipmap.ic_wealth_5_bg).setSub_level(10));
        // Positions 81 to 110 share the sixth icon set across three ten-entry runs, for
        // wealth_level16, 17 and 18.
        list.add(new WealthInfo(R.string.wealth_level16, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(1));
        list.add(new WealthInfo(R.string.wealth_level16, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(2));
        list.add(new WealthInfo(R.string.wealth_level16, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(3));
        list.add(new WealthInfo(R.string.wealth_level16, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(4));
        list.add(new WealthInfo(R.string.wealth_level16, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(5));
        list.add(new WealthInfo(R.string.wealth_level16, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(6));
        list.add(new WealthInfo(R.string.wealth_level16, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(7));
        list.add(new WealthInfo(R.string.wealth_level16, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(8));
        list.add(new WealthInfo(R.string.wealth_level16, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(9));
        list.add(new WealthInfo(R.string.wealth_level16, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(10));
        // Position 91 starts the wealth_level17 run, which covers positions 91 to 100.
        list.add(new WealthInfo(R.string.wealth_level17, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(1));
        list.add(new WealthInfo(R.string.wealth_level17, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(2));
        list.add(new WealthInfo(R.string.wealth_level17, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(3));
        list.add(new WealthInfo(R.string.wealth_level17, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(4));
        list.add(new WealthInfo(R.string.wealth_level17, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(5));
        list.add(new WealthInfo(R.string.wealth_level17, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(6));
        list.add(new WealthInfo(R.string.wealth_level17, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(7));
        list.add(new WealthInfo(R.string.wealth_level17, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(8));
        list.add(new WealthInfo(R.string.wealth_level17, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(9));
        list.add(new WealthInfo(R.string.wealth_level17, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(10));
        // Position 101 starts the wealth_level18 run, which covers positions 101 to 110.
        list.add(new WealthInfo(R.string.wealth_level18, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(1));
        list.add(new WealthInfo(R.string.wealth_level18, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(2));
        list.add(new WealthInfo(R.string.wealth_level18, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(3));
        list.add(new WealthInfo(R.string.wealth_level18, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(4));
        list.add(new WealthInfo(R.string.wealth_level18, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(5));
        list.add(new WealthInfo(R.string.wealth_level18, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(6));
        list.add(new WealthInfo(R.string.wealth_level18, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(7));
        list.add(new WealthInfo(R.string.wealth_level18, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(8));
        list.add(new WealthInfo(R.string.wealth_level18, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(9));
        list.add(new WealthInfo(R.string.wealth_level18, R.mipmap.ic_wealth_6, R.drawable.wealth_bg06, R.drawable.wealth_bg06, R.mipmap.ic_wealth_6_bg).setSub_level(10));
        // Positions 111 to 130 share the seventh icon set across the wealth_level19 and
        // wealth_level20 runs.
        list.add(new WealthInfo(R.string.wealth_level19, R.mipmap.ic_wealth_7, R.drawable.wealth_bg07, R.drawable.wealth_bg07, R.mipmap.ic_wealth_7_bg).setSub_level(1));
        list.add(new WealthInfo(R.string.wealth_level19, R.mipmap.ic_wealth_7, R.drawable.wealth_bg07, R.drawable.wealth_bg07, R.mipmap.ic_wealth_7_bg).setSub_level(2));
        list.add(new WealthInfo(R.string.wealth_level19, R.mipmap.ic_wealth_7, R.drawable.wealth_bg07, R.drawable.wealth_bg07, R.mipmap.ic_wealth_7_bg).setSub_level(3));
        list.add(new WealthInfo(R.string.wealth_level19, R.mipmap.ic_wealth_7, R.drawable.wealth_bg07, R.drawable.wealth_bg07, R.mipmap.ic_wealth_7_bg).setSub_level(4));
        list.add(new WealthInfo(R.string.wealth_level19, R.mipmap.ic_wealth_7, R.drawable.wealth_bg07, R.drawable.wealth_bg07, R.mipmap.ic_wealth_7_bg).setSub_level(5));
        list.add(new WealthInfo(R.string.wealth_level19, R.mipmap.ic_wealth_7, R.drawable.wealth_bg07, R.drawable.wealth_bg07, R.mipmap.ic_wealth_7_bg).setSub_level(6));
        list.add(new WealthInfo(R.string.wealth_level19, R.mipmap.ic_wealth_7, R.drawable.wealth_bg07, R.drawable.wealth_bg07, R.mipmap.ic_wealth_7_bg).setSub_level(7));
        list.add(new WealthInfo(R.string.wealth_level19, R.mipmap.ic_wealth_7, R.drawable.wealth_bg07, R.drawable.wealth_bg07, R.mipmap.ic_wealth_7_bg).setSub_level(8));
        list.add(new WealthInfo(R.string.wealth_level19, R.mipmap.ic_wealth_7, R.drawable.wealth_bg07, R.drawable.wealth_bg07, R.mipmap.ic_wealth_7_bg).setSub_level(9));
        list.add(new WealthInfo(R.string.wealth_level19, R.mipmap.ic_wealth_7, R.drawable.wealth_bg07, R.drawable.wealth_bg07, R.mipmap.ic_wealth_7_bg).setSub_level(10));
        // Position 121 starts the wealth_level20 run, which covers positions 121 to 130.
        list.add(new WealthInfo(R.string.wealth_level20, R.mipmap.ic_wealth_7, R.drawable.wealth_bg07, R.drawable.wealth_bg07, R.mipmap.ic_wealth_7_bg).setSub_level(1));
        list.add(new WealthInfo(R.string.wealth_level20, R.mipmap.ic_wealth_7, R.drawable.wealth_bg07, R.drawable.wealth_bg07, R.mipmap.ic_wealth_7_bg).setSub_level(2));
        list.add(new WealthInfo(R.string.wealth_level20, R.mipmap.ic_wealth_7, R.drawable.wealth_bg07, R.drawable.wealth_bg07, R.mipmap.ic_wealth_7_bg).setSub_level(3));
        list.add(new WealthInfo(R.string.wealth_level20, R.mipmap.ic_wealth_7, R.drawable.wealth_bg07, R.drawable.wealth_bg07, R.mipmap.ic_wealth_7_bg).setSub_level(4));
        list.add(new WealthInfo(R.string.wealth_level20, R.mipmap.ic_wealth_7, R.drawable.wealth_bg07, R.drawable.wealth_bg07, R.mipmap.ic_wealth_7_bg).setSub_level(5));
        list.add(new WealthInfo(R.string.wealth_level20, R.mipmap.ic_wealth_7, R.drawable.wealth_bg07, R.drawable.wealth_bg07, R.mipmap.ic_wealth_7_bg).setSub_level(6));
        list.add(new WealthInfo(R.string.wealth_level20, R.mipmap.ic_wealth_7, R.drawable.wealth_bg07, R.drawable.wealth_bg07, R.mipmap.ic_wealth_7_bg).setSub_level(7));
        list.add(new WealthInfo(R.string.wealth_level20, R.mipmap.ic_wealth_7, R.drawable.wealth_bg07, R.drawable.wealth_bg07, R.mipmap.ic_wealth_7_bg).setSub_level(8));
        list.add(new WealthInfo(R.string.wealth_level20, R.mipmap.ic_wealth_7, R.drawable.wealth_bg07, R.drawable.wealth_bg07, R.mipmap.ic_wealth_7_bg).setSub_level(9));
        list.add(new WealthInfo(R.string.wealth_level20, R.mipmap.ic_wealth_7, R.drawable.wealth_bg07, R.drawable.wealth_bg07, R.mipmap.ic_wealth_7_bg).setSub_level(10));
        // The last run, positions 131 to 140, uses the eighth icon set. Because it ends the table,
        // get maps any level above 140 to the entry added on the final line.
        list.add(new WealthInfo(R.string.wealth_level21, R.mipmap.ic_wealth_8, R.drawable.wealth_bg08, R.drawable.wealth_bg08, R.mipmap.ic_wealth_8_bg).setSub_level(1));
        list.add(new WealthInfo(R.string.wealth_level21, R.mipmap.ic_wealth_8, R.drawable.wealth_bg08, R.drawable.wealth_bg08, R.mipmap.ic_wealth_8_bg).setSub_level(2));
        list.add(new WealthInfo(R.string.wealth_level21, R.mipmap.ic_wealth_8, R.drawable.wealth_bg08, R.drawable.wealth_bg08, R.mipmap.ic_wealth_8_bg).setSub_level(3));
        list.add(new WealthInfo(R.string.wealth_level21, R.mipmap.ic_wealth_8, R.drawable.wealth_bg08, R.drawable.wealth_bg08, R.mipmap.ic_wealth_8_bg).setSub_level(4));
        list.add(new WealthInfo(R.string.wealth_level21, R.mipmap.ic_wealth_8, R.drawable.wealth_bg08, R.drawable.wealth_bg08, R.mipmap.ic_wealth_8_bg).setSub_level(5));
        list.add(new WealthInfo(R.string.wealth_level21, R.mipmap.ic_wealth_8, R.drawable.wealth_bg08, R.drawable.wealth_bg08, R.mipmap.ic_wealth_8_bg).setSub_level(6));
        list.add(new WealthInfo(R.string.wealth_level21, R.mipmap.ic_wealth_8, R.drawable.wealth_bg08, R.drawable.wealth_bg08, R.mipmap.ic_wealth_8_bg).setSub_level(7));
        list.add(new WealthInfo(R.string.wealth_level21, R.mipmap.ic_wealth_8, R.drawable.wealth_bg08, R.drawable.wealth_bg08, R.mipmap.ic_wealth_8_bg).setSub_level(8));
        list.add(new WealthInfo(R.string.wealth_level21, R.mipmap.ic_wealth_8, R.drawable.wealth_bg08, R.drawable.wealth_bg08, R.mipmap.ic_wealth_8_bg).setSub_level(9));
        // Final add: after it list.size() is 140, which is the upper bound get clamps to.
        list.add(new WealthInfo(R.string.wealth_level21, R.mipmap.ic_wealth_8, R.drawable.wealth_bg08, R.drawable.wealth_bg08, R.mipmap.ic_wealth_8_bg).setSub_level(10));
        // Number every entry by its position in the list, starting at 1
        for (int i = 0, len = list.size() ;i < len; i++){
            // Nothing is added or removed inside the loop, so caching the size in len gives the
            // same bound as calling list.size() on each pass.
            WealthInfo wealthInfo = list.get(i);
            // Level comes from position alone, whatever the add call chained; the entry added
            // sixth gets level 6 and the one added last gets level 140.
            wealthInfo.level = i + 1;
            // title is given the same position number, replacing the string resource id passed to
            // the constructor, so after class load title and level hold equal values for each
            // entry.
            wealthInfo.title = i + 1;
        }
    }

    /**
     * Maps a 1-based level to its entry by clamping, then indexing at level - 1. With the
     * 140-entry table, get(0) and get(-3) return position 1, get(6) returns index 5
     * (wealth_level02, sub_level 1), and get(200) returns index 139, the last entry. The result is
     * the shared instance held in list, not a copy, so writing to its fields changes what later
     * calls return for that level.
     */
    public static WealthInfo get(int level) {
        // Zero and negative levels fall back to the first entry rather than producing a negative
        // index.
        if (level < 1) {
            level = 1;
        } else if (level > list.size()) {
            // The clamp reads the live size, so the upper bound follows list if entries are added
            // or removed at runtime.
            level = list.size();
        }
        // Requires list to be non-empty: with an empty list the clamps leave level at 1 or 0, and
        // list.get(0) or list.get(-1) throws IndexOutOfBoundsException.
        return list.get(level - 1);
    }
}
