/*
 * Shows toasts through the ToastUtils library in a fixed set of styles. Every public method
 * funnels into showCustomMsg with a position, text color, background color and duration. The int
 * overloads first turn a string id into text with LngStringUtil. The "BgWhite" variants swap the
 * two colors to give dark text on a white background. The "BgBlack" variants and the plain showMsg
 * family use white text on the dark gray NORMAL_COLOR.
 */
package com.privador.library.util.common;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.hjq.toast.ToastUtils;
import com.privador.library.R;
import com.privador.library.util.toast.CustomColorToastStyle;

public class ToastUtil {

    /**
     * Dark gray, used as the background of the default style and as the text color of the
     * white-background style.
     */
    private static final int NORMAL_COLOR = Color.parseColor("#41464B");
    private static final int COLOR_WHITE = Color.parseColor("#FFFFFF");

    public static void showMsg(String msg) {
        showCustomMsg(msg, Gravity.BOTTOM, COLOR_WHITE, NORMAL_COLOR, Toast.LENGTH_SHORT);
    }


    public static void showLongMsg(String msg) {
        showCustomMsg(msg, Gravity.BOTTOM, COLOR_WHITE, NORMAL_COLOR, Toast.LENGTH_LONG);
    }

    public static void showMsg(int id) {
        showCustomMsg(LngStringUtil.INSTANCE.getLngStr(id), Gravity.BOTTOM, COLOR_WHITE, NORMAL_COLOR, Toast.LENGTH_SHORT);
    }

    public static void showLongMsg(int id) {
        showCustomMsg(LngStringUtil.INSTANCE.getLngStr(id), Gravity.BOTTOM, COLOR_WHITE, NORMAL_COLOR, Toast.LENGTH_LONG);
    }


    public static void showMsgCenter(String msg) {
        showCustomMsg(msg, Gravity.CENTER, COLOR_WHITE, NORMAL_COLOR, Toast.LENGTH_SHORT);
    }

    public static void showMsgCenter(int id) {
        showCustomMsg(LngStringUtil.INSTANCE.getLngStr(id), Gravity.CENTER, COLOR_WHITE, NORMAL_COLOR, Toast.LENGTH_SHORT);
    }

    public static void showLongMsgCenter(int id) {
        showCustomMsg(LngStringUtil.INSTANCE.getLngStr(id), Gravity.CENTER, COLOR_WHITE, NORMAL_COLOR, Toast.LENGTH_LONG);
    }

    public static void showLongMsgCenter(String msg) {
        showCustomMsg(msg, Gravity.CENTER, COLOR_WHITE, NORMAL_COLOR, Toast.LENGTH_LONG);
    }


    public static void showMsgBgWhite(String msg) {
        showCustomMsg(msg, Gravity.BOTTOM, NORMAL_COLOR, COLOR_WHITE, Toast.LENGTH_SHORT);
    }


    public static void showLongMsgBgWhite(String msg) {
        showCustomMsg(msg, Gravity.BOTTOM, NORMAL_COLOR, COLOR_WHITE, Toast.LENGTH_LONG);
    }


    public static void showMsgBgWhite(int id) {
        showCustomMsg(LngStringUtil.INSTANCE.getLngStr(id), Gravity.BOTTOM, NORMAL_COLOR, COLOR_WHITE, Toast.LENGTH_SHORT);
    }

    public static void showMsgCenterBgWhite(String msg) {
        showCustomMsg(msg, Gravity.CENTER, NORMAL_COLOR, COLOR_WHITE, Toast.LENGTH_SHORT);
    }

    public static void showMsgCenterBgWhite(int id) {
        showCustomMsg(LngStringUtil.INSTANCE.getLngStr(id), Gravity.CENTER, NORMAL_COLOR, COLOR_WHITE, Toast.LENGTH_SHORT);
    }



    /**
     * Produces exactly the same toast as showMsg(String), with white text on NORMAL_COLOR at the
     * bottom.
     */
    public static void showMsgBottomBgBlack(String msg) {
        showCustomMsg(msg, Gravity.BOTTOM, COLOR_WHITE, NORMAL_COLOR, Toast.LENGTH_SHORT);
    }

    public static void showMsgBottomBgBlack(int strId) {
        showCustomMsg(LngStringUtil.INSTANCE.getLngStr(strId), Gravity.BOTTOM, COLOR_WHITE, NORMAL_COLOR, Toast.LENGTH_SHORT);
    }

    /**
     * Produces the same toast as showMsgCenter(String).
     */
    public static void showMsgCenterBgBlack(String msg) {
        showCustomMsg(msg, Gravity.CENTER, COLOR_WHITE, NORMAL_COLOR, Toast.LENGTH_SHORT);
    }

    public static void showMsgCenterBgBlack(int strId) {
        showCustomMsg(LngStringUtil.INSTANCE.getLngStr(strId), Gravity.CENTER, COLOR_WHITE, NORMAL_COLOR, Toast.LENGTH_SHORT);
    }



    /**
     * All toasts pass through here. Argument order is text color before background color, while
     * CustomColorToastStyle takes the background first.
     */
    public static void showCustomMsg(String msg, int gravity, int textColor, int bgColor, int duration) {

        // A null or empty message, including a string id that resolves to empty, shows nothing and
        // leaves the library settings untouched.
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        // ToastUtils keeps view, style and gravity as global settings, so each call sets all three
        // again. Otherwise a toast would inherit the position or colors of the previous one.
        ToastUtils.setView(R.layout.layout_toast);
        ToastUtils.setStyle(new CustomColorToastStyle(bgColor, textColor, 45f));
        // Bottom toasts are raised 50 dp above the edge, converted to pixels by ViewUtil.dip2px.
        // Any other gravity is applied with no offset.
        if (gravity == Gravity.BOTTOM) {
            ToastUtils.setGravity(gravity, 0, ViewUtil.dip2px(50f));
        } else {
            ToastUtils.setGravity(gravity);
        }
        ToastUtils.show(msg);
    }

    /**
     * The view argument is not read. This shows the same toast as showMsg(msg).
     */
    public static void showChatMessageToast(View view, String msg) {
        showMsg(msg);
    }

}
