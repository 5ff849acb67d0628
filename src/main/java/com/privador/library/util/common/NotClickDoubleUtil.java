/*
 * Suppresses repeated clicks. A single static timestamp, shared by all three overloads, records
 * the last accepted click, and any call that comes within the given window of it is reported as a
 * repeat.
 */
package com.privador.library.util.common;

public class NotClickDoubleUtil {

    private static long lastClickTime;


    public static boolean isFastDoubleClick(long delayTime) {
        long time = System.currentTimeMillis();
        // A rejected call leaves lastClickTime unchanged, so the window runs from the last
        // accepted click. With an accepted click at 1000 and a window of 680, calls at 1500 and
        // 1600 return true, and a call at 1700 returns false and records 1700.
        if (Math.abs(time - lastClickTime) < delayTime) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Uses a fixed 680 ms window.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (Math.abs(time - lastClickTime) < 680) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static boolean isFastDoubleClick(int fastTime) {
        long time = System.currentTimeMillis();
        if (Math.abs(time - lastClickTime) < fastTime) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

}
