/*
 * Static helpers for the keyboard, clipboard, network, app and device info, and number formatting.
 * The keyboard helpers hide through a view's window token and show only after focusing the view.
 * packageInfo backs both version getters. getDeviceId stores a generated id through SharedPreUtils
 * the first time there is no ANDROID_ID and reads it back afterwards.
 */
package com.privador.library.util.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;

import com.privador.library.LibraryConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * App, device, keyboard, clipboard and number helpers.
 */
public class CommonUtil {

    /**
     * Whole string: a 1, a digit 3 to 9, then nine more digits.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static void hiddenSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Without a focused view the decor view's window token is used.
        hiddenSoftInput(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void hiddenSoftInput(Context context, View view) {
        // A null context or view does nothing.
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Hides the keyboard and takes the focus away from the view. */
    public static void hiddenSoftInput2(Context context, View view) {
        hiddenSoftInput(context, view);
        if (view != null) {
            view.clearFocus();
        }
    }

    public static void openSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // Made focusable first so requestFocus can succeed and the keyboard opens for this view.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Opens the keyboard once the view is laid out. */
    public static void showSoftInput(Activity activity, View view) {
        if (view != null) {
            // Posted to the view's queue, so it runs after pending layout; the activity is only
            // used as a context.
            view.post(() -> openSoftInput(activity, view));
        }
    }

    /** Up to two decimals, trailing zeros dropped: 12.50 gives "12.5"; with keepTwoDecimals always two: "12.50". */
    public static String doubleToString(double value) {
        return doubleToString(value, false);
    }

    public static String doubleToString(double value, boolean keepTwoDecimals) {
        // valueOf goes through the double's shortest text, so 2.345 rounds half up to 2.35; 2.0
        // gives "2", or "2.00" with keepTwoDecimals.
        BigDecimal decimal = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP);
        return keepTwoDecimals ? decimal.toPlainString() : decimal.stripTrailingZeros().toPlainString();
    }

    public static boolean isNetwork(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both mean false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label is "text"; copying replaces what was on the clipboard.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean checkMobile(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    public static String webUserAgent(Context context) {
        String agent;
        try {
            agent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            // Used when the WebView default cannot be read: the JVM http.agent property, or empty.
            agent = System.getProperty("http.agent", "");
        }
        // The app label and LibraryConfig.headerVersion are appended after a space, as
        // Name/version.
        return agent + " " + getAppName(context) + "/" + LibraryConfig.headerVersion;
    }

    /** ANDROID_ID, or a random id kept in SharedPreUtils when there is none. */
    public static String getDeviceId() {
        String id = null;
        Context context = LibraryConfig.getContext();
        if (context != null) {
            // Without a context ANDROID_ID is skipped and the stored id is used.
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            id = SharedPreUtils.getInstance().getString("localDeviceId");
            if (TextUtils.isEmpty(id)) {
                // 32 hex characters, saved so later calls return the same id.
                id = UUID.randomUUID().toString().replace("-", "");
                SharedPreUtils.getInstance().putString("localDeviceId", id);
            }
        }
        return id;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        try {
            // Any installed package resolves; a missing one throws and gives false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Null when the lookup fails; both version getters then return an empty string.
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // A missing versionName also becomes empty.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getAndroidModel() {
        return Build.MODEL;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /** True while the app has a task whose top or base activity is the given one's package. */
    public static boolean isRun(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 100 tasks; a match on either the top or the base activity counts.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if ((task.topActivity != null && task.topActivity.getPackageName().equals(activity.getPackageName()))
                    || (task.baseActivity != null && task.baseActivity.getPackageName().equals(activity.getPackageName()))) {
                return true;
            }
        }
        return false;
    }

    /** Length counting each CJK or other non-ASCII character as 2. */
    public static int realLength(String text) {
        if (text == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            // Counts UTF-16 units. "ab" plus one Chinese character gives 4, and a character
            // outside the Basic Multilingual Plane is two units, so it adds 4.
            length += text.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }

    /** Restarts the app at its launcher activity and ends this process. */
    public static void rebootSelf(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // NEW_TASK lets a non-activity context start it, and CLEAR_TASK drops the old task's
            // activities.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        // Runs even when there is no launch intent, so the process then ends without a restart.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** The activity behind a (wrapped) context, or null. */
    public static Activity scanForActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // Steps through the wrapper chain; an application context, or a chain that ends
            // without an activity, gives null.
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
