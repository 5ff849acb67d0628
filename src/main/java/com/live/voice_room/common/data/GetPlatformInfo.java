/*
 * Holds a fixed table of platform-level badge resources, built once at class load. It adds helpers
 * to look up a row by a clamped level and to format a level number for display. The static block
 * adds the rows and then writes each row's 1-based position into its title field. get maps any int
 * onto a valid row, and getLevel does not touch the table.
 */
package com.live.voice_room.common.data;

import com.privador.library.util.common.RTLUtils;
import com.live.voice_room.R;

import java.util.ArrayList;

public class GetPlatformInfo {

    /**
     * A row of resource ids: medal and big_medal are mipmap ids and bg is a drawable id. title is
     * not set by the constructor; the static block fills it with the row's level number, not a
     * resource id.
     */
    public static class PlatformInfo {

        public int title;//称号
        public int medal;//勋章
        public int bg;//背景
        public int big_medal;

        public PlatformInfo(int medal, int bg, int big_medal) {
            this.medal = medal;
            this.bg = bg;
            this.big_medal = big_medal;
        }

    }

    static public ArrayList<PlatformInfo> list = new ArrayList<>();

    static {
        // Thirty rows in runs of five, each with its own medal. Rows 1 to 5 share the first bg and
        // big medal, rows 6 to 10 the second, and so on up to rows 26 to 30 with the sixth.
        list.add(new PlatformInfo(R.mipmap.pt_1, R.drawable.platform_bg1, R.mipmap.ic_platform_1_bg));
        list.add(new PlatformInfo(R.mipmap.pt_2, R.drawable.platform_bg1, R.mipmap.ic_platform_1_bg));
        list.add(new PlatformInfo(R.mipmap.pt_3, R.drawable.platform_bg1, R.mipmap.ic_platform_1_bg));
        list.add(new PlatformInfo(R.mipmap.pt_4, R.drawable.platform_bg1, R.mipmap.ic_platform_1_bg));
        list.add(new PlatformInfo(R.mipmap.pt_5, R.drawable.platform_bg1, R.mipmap.ic_platform_1_bg));
        list.add(new PlatformInfo(R.mipmap.pt_6, R.drawable.platform_bg2, R.mipmap.ic_platform_2_bg));
        list.add(new PlatformInfo(R.mipmap.pt_7, R.drawable.platform_bg2, R.mipmap.ic_platform_2_bg));
        list.add(new PlatformInfo(R.mipmap.pt_8, R.drawable.platform_bg2, R.mipmap.ic_platform_2_bg));
        list.add(new PlatformInfo(R.mipmap.pt_9, R.drawable.platform_bg2, R.mipmap.ic_platform_2_bg));
        list.add(new PlatformInfo(R.mipmap.pt_10, R.drawable.platform_bg2, R.mipmap.ic_platform_2_bg));
        list.add(new PlatformInfo(R.mipmap.pt_11, R.drawable.platform_bg3, R.mipmap.ic_platform_3_bg));
        list.add(new PlatformInfo(R.mipmap.pt_12, R.drawable.platform_bg3, R.mipmap.ic_platform_3_bg));
        list.add(new PlatformInfo(R.mipmap.pt_13, R.drawable.platform_bg3, R.mipmap.ic_platform_3_bg));
        list.add(new PlatformInfo(R.mipmap.pt_14, R.drawable.platform_bg3, R.mipmap.ic_platform_3_bg));
        list.add(new PlatformInfo(R.mipmap.pt_15, R.drawable.platform_bg3, R.mipmap.ic_platform_3_bg));
        list.add(new PlatformInfo(R.mipmap.pt_16, R.drawable.platform_bg4, R.mipmap.ic_platform_4_bg));
        list.add(new PlatformInfo(R.mipmap.pt_17, R.drawable.platform_bg4, R.mipmap.ic_platform_4_bg));
        list.add(new PlatformInfo(R.mipmap.pt_18, R.drawable.platform_bg4, R.mipmap.ic_platform_4_bg));
        list.add(new PlatformInfo(R.mipmap.pt_19, R.drawable.platform_bg4, R.mipmap.ic_platform_4_bg));
        list.add(new PlatformInfo(R.mipmap.pt_20, R.drawable.platform_bg4, R.mipmap.ic_platform_4_bg));
        list.add(new PlatformInfo(R.mipmap.pt_21, R.drawable.platform_bg5, R.mipmap.ic_platform_5_bg));
        list.add(new PlatformInfo(R.mipmap.pt_22, R.drawable.platform_bg5, R.mipmap.ic_platform_5_bg));
        list.add(new PlatformInfo(R.mipmap.pt_23, R.drawable.platform_bg5, R.mipmap.ic_platform_5_bg));
        list.add(new PlatformInfo(R.mipmap.pt_24, R.drawable.platform_bg5, R.mipmap.ic_platform_5_bg));
        list.add(new PlatformInfo(R.mipmap.pt_25, R.drawable.platform_bg5, R.mipmap.ic_platform_5_bg));
        list.add(new PlatformInfo(R.mipmap.pt_26, R.drawable.platform_bg6, R.mipmap.ic_platform_6_bg));
        list.add(new PlatformInfo(R.mipmap.pt_27, R.drawable.platform_bg6, R.mipmap.ic_platform_6_bg));
        list.add(new PlatformInfo(R.mipmap.pt_28, R.drawable.platform_bg6, R.mipmap.ic_platform_6_bg));
        list.add(new PlatformInfo(R.mipmap.pt_29, R.drawable.platform_bg6, R.mipmap.ic_platform_6_bg));
        list.add(new PlatformInfo(R.mipmap.pt_30, R.drawable.platform_bg6, R.mipmap.ic_platform_6_bg));

        // After this loop title equals position plus one, so list.get(6).title is 7.
        int len = list.size();
        for (int i = 0; i < len; i++) {
            final PlatformInfo info = list.get(i);
            info.title = i + 1;
        }
    }

    /**
     * Out-of-range levels are clamped rather than rejected, then turned into a zero-based index.
     * For example, get(0) and get(-3) return level 1, get(7) returns index 6 with the second
     * background, and get(45) returns level 30.
     */
    static public PlatformInfo get(int charmlevel) {
        if (charmlevel < 1) {
            charmlevel = 1;
        } else if (charmlevel > list.size()) {
            charmlevel = list.size();
        }
        return list.get(charmlevel - 1);
    }

    /**
     * Formats a level for display: in a right-to-left layout 7 becomes "LV.7", otherwise just "7".
     * There is no clamping or table lookup here.
     */
    static public String getLevel(int charmLevel) {
        if (RTLUtils.INSTANCE.isRTL()) {
            return "LV." + charmLevel;
        }
        return String.valueOf(charmLevel);
    }
}
