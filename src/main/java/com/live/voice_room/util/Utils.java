/*
 * Static helpers used across the app: input filters for text fields, date parsing and formatting,
 * number formatting, clipboard, APK install, device checks and lookup tables keyed by noble level.
 * Most date and number helpers get their SimpleDateFormat or DecimalFormat from RTLUtils and
 * change output when RTLUtils reports a right-to-left layout. The number helpers form a chain. The
 * String and Context overloads choose between the RTL thousands format and a ten-thousand "W"
 * scale, then hand off to getFormatNumber(double, String), which trims trailing fractional zeros.
 * The class's only static fields are the arrays stars and inputFilters.
 */
package com.live.voice_room.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.privador.library.util.common.NumberFormatUtil;
import com.privador.library.util.common.RTLUtils;
import com.privador.library.util.common.ToastUtil;
import com.live.voice_room.R;

import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Twelve string resource IDs, s1 to s12 in order; any index outside 0 to 11 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int[] stars = new int[]{
            R.string.s1,
            R.string.s2,
            R.string.s3,
            R.string.s4,
            R.string.s5,
            R.string.s6,
            R.string.s7,
            R.string.s8,
            R.string.s9,
            R.string.s10,
            R.string.s11,
            R.string.s12
    };

    /**
     * Filters meant for setFilters on a text field. Under the InputFilter contract, returning null
     * keeps the typed or pasted text and returning an empty string drops it. Each check below
     * therefore rejects a whole insertion rather than removing only the offending characters.
     */
    public static InputFilter[] inputFilters = new InputFilter[]{
            //禁止emoji表情
            new InputFilter() {

                Pattern emoji =
                        Pattern.compile(
                                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

                @Override
                public CharSequence filter(CharSequence source, int start, int end,
                                           Spanned dest, int dstart, int dend) {
                    // Scans the whole source rather than only start to end. A single match
                    // anywhere rejects the entire insertion and shows a centred toast.
                    Matcher emojiMatcher = emoji.matcher(source);
                    if (emojiMatcher.find()) {
                        ToastUtil.showMsgCenter(R.string.cant_input_emoji);
                        return "";
                    }
                    return null;
                }

            },
            //禁止输入特殊字符
            new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end,
                                           Spanned dest, int dstart, int dend) {
                    // Characters outside the Basic Multilingual Plane arrive as UTF-16 surrogate
                    // pairs, so the SURROGATE check catches them one half at a time. OTHER_SYMBOL
                    // catches symbol characters inside the plane.
                    for (int i = start; i < end; i++) {
                        int type = Character.getType(source.charAt(i));
                        if (type == Character.SURROGATE ||
                                type == Character.OTHER_SYMBOL) {
                            ToastUtil.showMsgCenter(R.string.cant_input_special);
                            return "";
                        }
                    }

                    // The class covers common ASCII and full-width punctuation; find() means one
                    // such character anywhere in the source blocks the insertion.
                    String speChat = "[`~!@#$%^&*()_+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]"; //要过滤掉的字符
                    Pattern pattern = Pattern.compile(speChat);
                    Matcher matcher = pattern.matcher(source.toString());
                    if (matcher.find()) {
                        ToastUtil.showMsgCenter(R.string.cant_input_special);
                        return "";
                    }
                    return null;
                }
            },
            //限制长度
            new InputFilter.LengthFilter(200)
    };

    /**
     * 复制到粘贴板
     *
     * @param context
     * @param msg
     */
    public static void setStringToClipboard(Context context, String msg) {
        // Replaces whatever is on the primary clip; the label is fixed and only msg is pasted.
        android.content.ClipboardManager cm = (android.content.ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("Label", msg);
        cm.setPrimaryClip(mClipData);

    }

    /**
     * Parses a yyyy-MM-dd birth date and returns completed years: the year difference, less one if
     * this year's birthday has not yet come. For example, born 2000-08-20, on 2024-08-19 the
     * difference is 24, the months match and 19 < 20, so 23 is returned. Text that does not parse
     * makes SimpleDateFormat.parse throw ParseException to the caller.
     */
    public static int getAge(String strDate) throws Exception {
        SimpleDateFormat sdf = RTLUtils.INSTANCE.getSimpleDateFormat("yyyy-MM-dd", true);
        Date birthDay = sdf.parse(strDate);
        Calendar cal = Calendar.getInstance();
        if (cal.before(birthDay)) { //出生日期晚于当前时间，无法计算
            throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
        }
        int yearNow = cal.get(Calendar.YEAR);  //当前年份
        int monthNow = cal.get(Calendar.MONTH);  //当前月份
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH); //当前日期

        // cal is reused, so the current year, month and day must be read before it is overwritten
        // with the birth date.
        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH) ;
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
        int age = yearNow - yearBirth;   //计算整岁数

        // A birth month later than the current month always costs one year; the same month costs
        // one only when the day has not been reached.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) age--;//当前日期在生日之前，年龄减一
            } else {
                age--;//当前月份在生日之前，年龄减一
            }
        }
        return age;
    }

    /**
     * Same parsing as getAge, but returns only the difference of calendar years, so someone born
     * 2000-12-31 gets 24 on 2024-01-01.
     */
    public static int getAge2(String strDate) throws Exception {
        SimpleDateFormat sdf = RTLUtils.INSTANCE.getSimpleDateFormat("yyyy-MM-dd", true);
        Date birthDay = sdf.parse(strDate);
        Calendar cal = Calendar.getInstance();

        if (cal.before(birthDay)) { //出生日期晚于当前时间，无法计算
            throw new IllegalArgumentException(
                    "The birthDay is before Now.It's unbelievable!");
        }
        int yearNow = cal.get(Calendar.YEAR);  //当前年份
        int monthNow = cal.get(Calendar.MONTH);  //当前月份
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH); //当前日期

        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
        int age = yearNow - yearBirth;   //计算整岁数
        return age;
    }

    /**
     * Takes the first entry of a comma-separated image list: "a.jpg,b.jpg" yields "a.jpg". A value
     * without a comma is returned as is, and null or empty yields "".
     */
    public static String handleImg(String imgUrl) {
        if (!TextUtils.isEmpty(imgUrl)) {
            if (imgUrl.contains(",")) {
                return imgUrl.substring(0, imgUrl.indexOf(","));
            } else {
                return imgUrl;
            }

        } else {
            return "";
        }
    }

    /**
     * Formats epoch milliseconds with a caller-supplied pattern; millSec is unboxed, so it must
     * not be null.
     */
    public static String transferLongToDate(String dateFormat, Long millSec) {
        SimpleDateFormat sdf = RTLUtils.INSTANCE.getSimpleDateFormat(dateFormat, true);
        Date date = new Date(millSec);
        return sdf.format(date);
    }

    /**
     * Year and month only, such as 2024-05.
     */
    public static String transferLongToDate(Long millSec) {
        SimpleDateFormat sdf = RTLUtils.INSTANCE.getSimpleDateFormat("yyyy-MM", true);
        Date date = new Date(millSec);
        return sdf.format(date);
    }

    public static String transferLongToDate2(Long millSec) {
        return transferLongToDate2(millSec,false);
    }

    public static SimpleDateFormat getSimpleDateFormat(String pattern) {
        return RTLUtils.INSTANCE.getSimpleDateFormat(pattern,true);
    }

    /**
     * The RTL flag reverses the field order to day-month-year; the separator stays a hyphen.
     */
    public static String transferLongToDate2(Long millSec, boolean isRtlFormat) {
        SimpleDateFormat sdf = RTLUtils.INSTANCE.getSimpleDateFormat(isRtlFormat ? "dd-MM-yyyy" : "yyyy-MM-dd", true);
        Date date = new Date(millSec);
        return sdf.format(date);
    }

    /**
     * Same as transferLongToDate2 but with slashes as separators.
     */
    public static String transferLongToDate3(Long millSec, boolean isRtlFormat) {
        SimpleDateFormat sdf = RTLUtils.INSTANCE.getSimpleDateFormat(isRtlFormat ? "dd/MM/yyyy" : "yyyy/MM/dd", true);
        Date date = new Date(millSec);
        return sdf.format(date);
    }

    public static boolean isEmail(String strEmail) {

        String strPattern = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";

        Pattern p = Pattern.compile(strPattern);

        Matcher m = p.matcher(strEmail);

        return m.matches();

    }

    /**
     * True when there is no activity or it is finishing or destroyed. isDestroyed exists only from
     * API 17, so the version check guards that call, and older devices rely on isFinishing alone.
     */
    public static boolean isDestroy(Activity mActivity) {
        if (mActivity == null || mActivity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns {year, month, day} for the current date, with the month counted from 1 as in the
     * formatted text; a part that fails to parse leaves its slot at 0.
     */
    public static int[] getToday() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = RTLUtils.INSTANCE.getSimpleDateFormat("yyyy-MM-dd", true);
        String[] sdate = formatter.format(calendar.getTime()).split("-");
        int[] idate = new int[3];
        try {
            idate[0] = Integer.parseInt(sdate[0]);
            idate[1] = Integer.parseInt(sdate[1]);
            idate[2] = Integer.parseInt(sdate[2]);
        } catch (Exception e) {
        }
        return idate;
    }

    /**
     * Same split as getToday but for the given epoch milliseconds; SimpleDateFormat.format accepts
     * the boxed long as a millisecond count.
     */
    public static int[] getDate(long time) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = RTLUtils.INSTANCE.getSimpleDateFormat("yyyy-MM-dd", true);
        String[] sdate = formatter.format(time).split("-");
        int[] idate = new int[3];
        try {
            idate[0] = Integer.parseInt(sdate[0]);
            idate[1] = Integer.parseInt(sdate[1]);
            idate[2] = Integer.parseInt(sdate[2]);
        } catch (Exception e) {
        }
        return idate;
    }

    public static String getTodayStr() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = RTLUtils.INSTANCE.getSimpleDateFormat("yyyy-MM-dd", true);
        return formatter.format(calendar.getTime());
    }

    /**
     * 比较两个时间的大小
     *
     * @param time1
     * @param time2
     * @return
     */
    public static boolean compare(String time1, String time2) {
        // Returns true only when time1 is strictly earlier than time2 as yyyy-MM-dd dates. Equal
        // dates and unparseable input both give false, so false alone does not tell them apart.
        SimpleDateFormat sdf = RTLUtils.INSTANCE.getSimpleDateFormat("yyyy-MM-dd", true);

        try {
            Date a = sdf.parse(time1);
            Date b = sdf.parse(time2);

            long l = a.getTime() - b.getTime();

            if (l < 0) {
                return true;

            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 时间格式转换
     *
     * @param time     需要转换的时间
     * @param pattern1 需要转换的时间格式  yyyy-MM-dd HH:mm:ss
     * @param pattern2 需要转换为的时间格式 yyyy-MM-dd
     * @return 转换后的时间字符串
     */
    public static String timeFormatConvert(String time, String pattern1, String pattern2) {
        // Parses with pattern1 and reformats with pattern2, so "2024-05-06 10:20:30" becomes
        // "2024-05-06". Any exception returns time unchanged.
        SimpleDateFormat formatter = RTLUtils.INSTANCE.getSimpleDateFormat(pattern2, true);
        try {
            Date date = RTLUtils.INSTANCE.getSimpleDateFormat(pattern1, true).parse(time);
            return formatter.format(Objects.requireNonNull(date));
        } catch (Exception e) {
            e.printStackTrace();
            return time; // 转换异常返回原值
        }
    }

    /**
     * 安装apk
     *
     * @param context
     * @param filePath
     */
    public static void installAPK(Context context, String filePath) {
        File apkFile = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this start from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//版本在7.0以上是不能直接通过uri访问的
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //参数2:清单文件中provider节点里面的authorities ; 参数3:共享的文件
            Uri apkUri = FileProvider.getUriForFile(context,
                    "com.chunfeng.live.cavs.fileprovider", apkFile);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * Goes through the String overload, so values of 10000 and up are scaled: 15000 becomes 1.5
     * and then "1.5W". A value of 30 formats as "30.0" and is trimmed to "30".
     */
    public static String getFormatDiamond(int diamond) {
        return getFormatNumber(String.valueOf(diamond), "######0.0");
    }

    /**
     * The int widens to double, so this reaches getFormatNumber(double, String) directly and never
     * adds the W suffix; 1234567 gives "1,234,567".
     */
    public static String getFormatNumber(int number) {
        return getFormatNumber(number, "#,###.##");
    }

    public static String getFormatNumber(long number) {
        return getFormatNumber(number, "#,###.##");
    }

    /**
     * At most two decimals after trimming, with W scaling from the String overload.
     */
    public static String getFormatNumber(String num) {
        return getFormatNumber(num, "#0.00");
    }

    public static String getFormatNumber1(String num) {
        return getFormatNumber1(num, ",##0.00");
    }

    /**
     * Unlike getFormatNumber(String, String), this has no empty check and no W scaling; a null or
     * non-numeric num makes Double.parseDouble throw.
     */
    public static String getFormatNumber1(String num, String pattern) {
        double number = Double.parseDouble(num);
        if(RTLUtils.INSTANCE.isRTL()){
            return NumberFormatUtil.INSTANCE.formatThousands(number, true);
        }else {
            return getFormatNumber(number, pattern);
        }
    }

    public static String getFormatNumber(double number) {
        return getFormatNumber(number, "#0.00");
    }

    /**
     * Empty or null text returns "0" before parsing. In RTL layouts the NumberFormatUtil thousands
     * format wins. Otherwise 10000 and above is divided by 10000 and suffixed with W: "25000" with
     * "#0.00" gives 2.5, which formats as "2.50" and is trimmed to "2.5W".
     */
    public static String getFormatNumber(String num, String pattern) {
        if(TextUtils.isEmpty(num)){
            return "0";
        }
        double number = Double.parseDouble(num);
        if(RTLUtils.INSTANCE.isRTL()){
            return NumberFormatUtil.INSTANCE.formatThousands(number, true);
        }
        if (number >= 10000) {
            return getFormatNumber(number / 10000, pattern) + "W";
        } else {
            return getFormatNumber(number, pattern);
        }
    }

    public static String getFormatNumber(Context context,double number) {
        return getFormatNumber(context,number, "#0.00");
    }

    public static String getFormatNumber(Context context,int number) {
        return getFormatNumber(context,(double) number);
    }

    /**
     * Same RTL and W branching as the String overload, applied to a number already parsed; 9999.5
     * stays unscaled and prints "9999.5".
     */
    public static String getFormatNumber(Context context,double number, String pattern) {
        if(RTLUtils.INSTANCE.isRTL()){
            return NumberFormatUtil.INSTANCE.formatThousands(number, true);
        }
        if (number >= 10000) {
            return getFormatNumber(number / 10000, pattern) + "W";
        } else {
            return getFormatNumber(number, pattern);
        }
    }

    /**
     * Zero short-circuits to "0". Otherwise trailing zeros after a decimal point are stripped,
     * then any dangling point, so "12.50" becomes "12.5" and "3.00" becomes "3". The contains(".")
     * guard keeps integer zeros such as "100" intact. The loop cannot run past the point because
     * it stops at the first character that is not a zero.
     */
    public static String getFormatNumber(double num, String pattern) {
        if (num == 0) {
            return "0";
        }

        String number = RTLUtils.INSTANCE.getDecimalFormat(pattern, true).format(num);
        if (number.contains(".")) {
            while (number.charAt(number.length() - 1) == '0') {
                number = number.substring(0, number.length() - 1);
            }

            if (number.charAt(number.length() - 1) == '.') {
                number = number.substring(0, number.length() - 1);
            }
        }
        return number;
    }

    /**
     * Inserts a comma before every third digit, counting left from the end of the integer part,
     * and leaves any fraction untouched. Walking backwards means each insertion shifts only
     * characters already processed. For "123456" commas go at index 3 and then 0, giving
     * ",123,456", which is why a leading comma is dropped to return "123,456".
     */
    public static String getFormatNumber2(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }

        StringBuffer ms = new StringBuffer(number);

        int endPos;
        if (number.contains(".")) {
            endPos = number.substring(0, number.indexOf(".")).length() - 1;
        } else {
            endPos = ms.length() - 1;
        }

        int count = 1;
        for (int i = endPos; i >= 0; i--) {
            if (count == 3) {
                count = 0;
                ms.insert(i, ',');
            }
            count++;
        }
        if (ms.charAt(0) == ',') {
            return ms.substring(1);
        } else {
            return ms.toString();
        }
    }

    /**
     * 获得系统剩余内存
     *
     * @param context
     * @return
     */
    public static String getSystemAvaialbeMemorySize(Context context) {
        ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo mMemoryInfo = new ActivityManager.MemoryInfo();

        mActivityManager.getMemoryInfo(mMemoryInfo);

        // availMem is in bytes; the string is that raw count with no unit or scaling.
        long memSize = mMemoryInfo.availMem;

        String availMemStr = String.valueOf(memSize) ;

        return availMemStr;
    }


    public static boolean isPowerSaveMode(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // PowerManager.isPowerSaveMode is available from API 21.
        if (powerManager.isPowerSaveMode()) {
            return true;
        }
        return false;
    }

    public static boolean isMatch(String str) {

        // Accepts 6 to 16 characters drawn only from ASCII letters, digits and @ ! . - _; null,
        // shorter or longer input is rejected before the scan. "abc_123" passes, and "abc 123"
        // fails on the space.
        if (str == null || str.length() < 6 || str.length() > 16) {
            return false;
        }

        boolean isOk = true;
        String reg =
                "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789@!.-_";
        for (int i = 0; i < str.length(); i++) {
            String s = String.valueOf(str.charAt(i));
            if (!reg.contains(s)) {
                isOk = false;
                break;
            }
        }
        return isOk;
    }

    /**
     * 将半角空格替换为全角空格
     */
    public static String ToDBC(String input) {
        // Only U+0020 changes, to the ideographic space U+3000; every other character, including
        // other whitespace, passes through unchanged. A null input throws on toCharArray.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                c[i] = '\u3000';
            }
        }
        return new String(c);
    }

    public static String getAnimName(String url) {
        // Keeps the text after the last slash and deletes every ".zip" in it, so ".../abc.zip"
        // gives "abc". Without a slash, lastIndexOf returns -1 and the whole string is used.
        return url.substring(url.lastIndexOf("/") + 1).replace(".zip", "");
    }

    /**
     * 获取贵族信息
     *
     * @param nobleLevel
     * @return
     */
    public static int getNobleInfo(int nobleLevel) {
        // Levels 2 to 5 map to drawable IDs. Any other level returns 0, which Android never
        // assigns as a resource ID, so callers can test for 0 to show nothing.
        switch (nobleLevel) {
            case 2:
                return R.mipmap.ic_user_card_by_title;

            case 3:
                return R.mipmap.ic_user_card_hj_title;

            case 4:
                return R.mipmap.ic_user_card_bj_title;

            case 5:
                return R.mipmap.ic_user_card_zs_title;

            default:
                return 0;
        }
    }

    /**
     * 根据贵族等级获取贵族进入动画地址
     *
     * @param nobleLevel
     * @return
     */
    public static String getNobleEnter(int nobleLevel) {
        // Levels 1 to 5 map to fixed animation names; other levels give an empty string.
        switch (nobleLevel) {
            case 1:
                return "gzhf1";
            case 2:
                return "gzhf2";
            case 3:
                return "gzhf3";
            case 4:
                return "gzhf4";
            case 5:
                return "gzhf5";
            default:
                return "";
        }
    }

    /**
     * 根据贵族等级获取贵族升级动画地址
     *
     * @param nobleLevel
     * @return
     */
    public static String getNobleUpgrade(int nobleLevel) {
        // Levels 1 to 3 return digit names and levels 4 and 5 other names; any other level gives
        // an empty string, as in getNobleEnter.
        switch (nobleLevel) {
            case 1:
                return "1";
            case 2:
                return "2";
            case 3:
                return "3";
            case 4:
                return "gzsjhfbj1";
            case 5:
                return "gzsjhfzs2";
            default:
                return "";
        }
    }

    /**
     * 时间戳转日期
     *
     * @param milliSecond 时间戳
     * @return
     */
    public static String longTimeToDate(long milliSecond) {
        // Passes false as the second RTLUtils argument, while most helpers here pass true.
        return longTimeToDate(milliSecond, false);
    }

    /**
     * 时间戳转日期
     *
     * @param milliSecond      时间戳
     * @param isEnglishFormat  格式是否使用英文
     * @return
     */
    public static String longTimeToDate(long milliSecond, boolean isEnglishFormat) {
        Date date = new Date();
        date.setTime(milliSecond);
        SimpleDateFormat s = RTLUtils.INSTANCE.getSimpleDateFormat("yyyy-MM-dd", isEnglishFormat);
        return s.format(date);
    }

    /**
     * 时间戳转年月
     *
     * @param milliSecond
     * @return
     */
    public static String longTimeToDate2(long milliSecond) {
        Date date = new Date();
        date.setTime(milliSecond);
        String pattern;
        // SimpleDateFormat treats only ASCII letters as pattern letters, so the non-Latin
        // characters in either pattern print as literal text after the year and after the month,
        // with no quoting needed.
        if(RTLUtils.INSTANCE.isRTL()){
            pattern = "yyyy\u0627\u0644\u0639\u0627\u0645MM\u0627\u0644\u0634\u0647\u0631";
        }else {
            pattern = "yyyy年MM月";
        }
        SimpleDateFormat s = RTLUtils.INSTANCE.getSimpleDateFormat(pattern, true);
        return s.format(date);
    }

    /**
     * 比较日期差
     */
    public static int differentDays(Date date1, Date date2) {
        // Counts calendar-day boundaries from date1 to date2, ignoring time of day. Across years
        // it adds the length of each whole year from year1 up to but not including year2, using
        // the Gregorian leap rule, then adds the day-of-year difference. From 2023-12-31 (day 365)
        // to 2024-01-01 (day 1) this gives 365 + (1 - 365) = 1.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        int day1 = cal1.get(Calendar.DAY_OF_YEAR);
        int day2 = cal2.get(Calendar.DAY_OF_YEAR);

        int year1 = cal1.get(Calendar.YEAR);
        int year2 = cal2.get(Calendar.YEAR);
        if (year1 != year2) { //跨年
            int timeDistance = 0;
            for (int i = year1; i < year2; i++) {
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {  // 闰年
                    timeDistance += 366;
                } else { // 不是闰年
                    timeDistance += 365;
                }
            }

            return timeDistance + (day2 - day1);
        } else { //不跨年
            // Prints to standard output on every same-year call.
            System.out.println("判断day2 - day1 : " + (day2 - day1));
            return day2 - day1;
        }
    }

    //按毫秒差计算相差天数
    public static int differentDaysByMillisecond(Date date1, Date date2) {
        // Integer division truncates, so only full 24-hour spans count: 23:00 to 01:00 the next
        // day gives 0, where differentDays gives 1.
        int days = (int) ((date2.getTime() - date1.getTime()) / (1000 * 60 * 60 * 24));
        return days;
    }

    /**
     * 格式化网络速度 Byte(B) KB M
     *
     * @param speed
     * @return
     */
    public static String networkSpeedFormat(long speed) {
        String lDOWN;
        // Thresholds are binary, at 1024 and 1024 * 1024 bytes. The English-locale NumberFormat
        // keeps a point as the separator and allows at most one fraction digit with none required,
        // so 2048 prints as "2 K" and 1572864 as "1.5 M". Below 1024 the raw count is shown with "
        // B".
        if (speed >= 1024 * 1024) {
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
            numberFormat.setMaximumFractionDigits(1);
            lDOWN = numberFormat.format((float) speed / (1024 * 1024)) + " M";
        } else if (speed >= 1024) {
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
            numberFormat.setMaximumFractionDigits(1);
            lDOWN = numberFormat.format((float) speed / 1024) + " K";
        } else {
            lDOWN = speed + " B";
        }

        return lDOWN;
    }
}
