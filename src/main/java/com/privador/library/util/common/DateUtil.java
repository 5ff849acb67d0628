/*
 * Static helpers that turn epoch-millisecond timestamps into display strings, turn second or
 * millisecond durations into clock, day, month or hour text, parse date strings back into
 * timestamps, and test whether two instants fall on the same calendar day. Most formatters get
 * their SimpleDateFormat from RTLUtils.INSTANCE and catch any exception, falling back to a "time
 * unknown" string. The relative-date methods split two instants into default-time-zone Calendar
 * fields and pick a shorter text the closer the two are, padding each part with getDoubleTime. The
 * parsers return 0 for empty or unparseable input. No state is kept apart from the public pattern
 * fields.
 */
package com.privador.library.util.common;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.privador.library.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public class DateUtil {
    /**
     * Patterns read by the methods below; the fields are public and not final, so assigning a new
     * value to one changes the output of every method that reads it from then on.
     */
    public static String dateFormatYMDHMSMS = "yyyy-MM-dd HH:mm:ss";
    public static String dateFormatYMDHMSMSSS = "yyyy-MM-dd HH:mm:ss SSS";
    public static String dateFormatYMDHM = "yyyy-MM-dd HH:mm";
    public static String dateFormatYMDHM2 = "yyyy/MM/dd HH:mm";
    public static String dateFormatYMDHM3 = "dd/MM/yyyy HH:mm";
    public static String dateFormatYMDHM4 = "MM/dd HH:mm:ss";
    public static String dateFormatYMDH = "yyyyMMddHH";
    public static String dateFormatYMD = "yyyy-MM-dd";
    public static String dateFormatYM = "yyyy-MM";

    /**
     * Asks RTLUtils for the two-argument formatter with true, the same flag getYMD(long) passes.
     * Any exception returns the R.string.unknow_time text from LngStringUtil.
     */
    public static String getYMDHMSSSS(long currentTime) {
        try {
            Date data = new Date(currentTime);
            return RTLUtils.INSTANCE.getSimpleDateFormat(dateFormatYMDHMSMSSS, true).format(data);
        } catch (Exception e) {
            return LngStringUtil.INSTANCE.getLngStr(R.string.unknow_time);
        }
    }

    public static String getYMDH(long currentTime, boolean isRtlTime) {
        try {
            Date data = new Date(currentTime);
            // isRtlTime picks the RTLUtils formatter or a fresh SimpleDateFormat fixed to
            // Locale.ENGLISH. The English branch always writes ASCII digits: year, month, day and
            // 24-hour hour run together with no separators.
            if (isRtlTime) {
                return RTLUtils.INSTANCE.getSimpleDateFormat(dateFormatYMDH).format(data);
            } else {
                return new SimpleDateFormat(dateFormatYMDH, Locale.ENGLISH).format(data);
            }
        } catch (Exception e) {
            return LngStringUtil.INSTANCE.getLngStr(R.string.unknow_time);
        }
    }

    /**
     * Output stops at seconds; getYMDHMSSSS is the variant that adds milliseconds.
     */
    public static String getYMDHMS(long currentTime) {
        try {
            Date data = new Date(currentTime);
            return RTLUtils.INSTANCE.getSimpleDateFormat(dateFormatYMDHMSMS).format(data);
        } catch (Exception e) {
            return LngStringUtil.INSTANCE.getLngStr(R.string.unknow_time);
        }
    }

    /**
     * 获取yyyy-MM-dd HH:mm格式的时间
     *
     * @param currentTime 毫秒
     * @return
     */
    public static String getYMDHM(long currentTime) {
        try {
            Date data = new Date(currentTime);
            return RTLUtils.INSTANCE.getSimpleDateFormat(dateFormatYMDHM).format(data);
        } catch (Exception e) {
            return LngStringUtil.INSTANCE.getLngStr(R.string.unknow_time);
        }
    }

    /**
     * 获取指定格式的时间
     *
     * @param currentTime 毫秒
     * @param pattern     时间格式
     * @return
     */
    public static String getFormatTime(long currentTime, String pattern) {
        try {
            Date data = new Date(currentTime);
            return RTLUtils.INSTANCE.getSimpleDateFormat(pattern).format(data);
        } catch (Exception e) {
            return LngStringUtil.INSTANCE.getLngStr(R.string.unknow_time);
        }
    }

    public static String getYMDHM2(long currentTime) {
        try {
            Date data = new Date(currentTime);
            // This local has the same name as the static dateFormatYMDHM and hides it, so choosing
            // a pattern here never changes that field.
            String dateFormatYMDHM;
            // RTL layouts get day-first order with slashes, others get year-first order; both end
            // with a space and 24-hour hours and minutes.
            if (RTLUtils.INSTANCE.isRTL()) {
                dateFormatYMDHM = dateFormatYMDHM3;
            } else {
                dateFormatYMDHM = dateFormatYMDHM2;
            }
            return RTLUtils.INSTANCE.getSimpleDateFormat(dateFormatYMDHM).format(data);
        } catch (Exception e) {
            return LngStringUtil.INSTANCE.getLngStr(R.string.unknow_time);
        }
    }

    /**
     * Month and day only, with no year, then time to the second.
     */
    public static String getYMDHM4(long currentTime) {
        try {
            Date data = new Date(currentTime);
            return RTLUtils.INSTANCE.getSimpleDateFormat(dateFormatYMDHM4).format(data);
        } catch (Exception e) {
            return LngStringUtil.INSTANCE.getLngStr(R.string.unknow_time);
        }
    }

    /**
     * 获取yyyy-MM-dd格式的时间
     *
     * @param currentTime currentTimeMillis 毫秒
     * @return
     */
    public static String getYMD(long currentTime) {
        // Delegates with true, the same flag getYMDHMSSSS passes to RTLUtils.
        return getYMD(currentTime, true);
    }

    public static String getYMD(long currentTime, boolean isEnglishFormat) {
        //yyyy-MM-dd格式的时间
        try {
            Date data = new Date(currentTime);
            return RTLUtils.INSTANCE.getSimpleDateFormat(dateFormatYMD, isEnglishFormat).format(data);
        } catch (Exception e) {
            // Unlike the LngStringUtil fallback in the methods above, a failure here returns this
            // fixed literal, so the text is not localized; getYM does the same.
            return "未知时间";
        }
    }

    /**
     * 获取yyyy-MM格式的时间
     *
     * @param currentTime currentTimeMillis 毫秒
     * @return
     */
    public static String getYM(long currentTime, boolean isEnglishFormat) {
        //yyyy-MM格式的时间
        try {
            Date data = new Date(currentTime);
            return RTLUtils.INSTANCE.getSimpleDateFormat(dateFormatYM, isEnglishFormat).format(data);
        } catch (Exception e) {
            return "未知时间";
        }
    }

    /**
     * 获取动态日期
     *
     * @param myTime
     * @param msgTime
     * @return
     */
    @SuppressLint("DefaultLocale")
    @Deprecated
    public static String getDate(Long myTime, Long msgTime) {
        // A null for either instant returns an empty string before any Calendar work.
        if (myTime == null || msgTime == null) return "";

        StringBuffer st = new StringBuffer();
        Date date = new Date(msgTime);
        // Both instants are split into fields of the default time zone via Calendar.getInstance(),
        // so the same pair of values can give different text on devices set to different zones.
        Calendar msgCal = Calendar.getInstance();
        msgCal.setTime(date);
        int mYear = msgCal.get(Calendar.YEAR);
        int mMonth = msgCal.get(Calendar.MONTH) + 1;
        int mDate = msgCal.get(Calendar.DAY_OF_MONTH);
        int mHour = msgCal.get(Calendar.HOUR_OF_DAY);
        int mMinite = msgCal.get(Calendar.MINUTE);

        Calendar toCal = Calendar.getInstance();
        Date today = new Date(myTime);
        toCal.setTime(today);
        int tYear = toCal.get(Calendar.YEAR);
        int tMonth = toCal.get(Calendar.MONTH) + 1;
        int tDate = toCal.get(Calendar.DAY_OF_MONTH);
        int tHour = toCal.get(Calendar.HOUR_OF_DAY);
        int tMinite = toCal.get(Calendar.MINUTE);

        // Cases, for msgTime against myTime: the same year, month and day gives HH:mm; the same
        // year and month but another day gives MM-dd; the same year but another month also gives
        // MM-dd; another year gives yyyy-MM-dd with the year unpadded. For example, 9:05 on the
        // same day as myTime gives 09:05.
        if (mYear == tYear && mMonth == tMonth) {
            if (mDate != tDate) {
                return getDoubleTime(mMonth + "") + "-" + getDoubleTime(mDate + "");
            }
            return getDoubleTime(mHour + "") + ":" + getDoubleTime(mMinite + "");
        }
        if (mYear == tYear) {
            return getDoubleTime(mMonth + "") + "-" + getDoubleTime(mDate + "");
        }
        return mYear + "-" + getDoubleTime(mMonth + "") + "-" + getDoubleTime(mDate + "");
    }


    /**
     * 获取广场时间
     *
     * @param myTime
     * @return
     */
    @SuppressLint("DefaultLocale")
    public static String getSquareDate(Long myTime) {
        // A null timestamp returns an empty string.
        if (myTime == null) return "";

        StringBuffer st = new StringBuffer();
        Date date = new Date(myTime);
        Calendar msgCal = Calendar.getInstance();
        msgCal.setTime(date);
        int mYear = msgCal.get(Calendar.YEAR);
        int mMonth = msgCal.get(Calendar.MONTH) + 1;
        int mDate = msgCal.get(Calendar.DAY_OF_MONTH);
        int mHour = msgCal.get(Calendar.HOUR_OF_DAY);
        int mMinite = msgCal.get(Calendar.MINUTE);

        Calendar toCal = Calendar.getInstance();
        // Uses the same cases as getDate, except that the reference instant is the device clock
        // read at call time. The result for a fixed myTime therefore changes once the clock passes
        // midnight or a month or year boundary.
        Date today = new Date(System.currentTimeMillis());
        toCal.setTime(today);
        int tYear = toCal.get(Calendar.YEAR);
        int tMonth = toCal.get(Calendar.MONTH) + 1;
        int tDate = toCal.get(Calendar.DAY_OF_MONTH);
        int tHour = toCal.get(Calendar.HOUR_OF_DAY);
        int tMinite = toCal.get(Calendar.MINUTE);

        if (mYear == tYear && mMonth == tMonth) {
            if (mDate != tDate) {
                return getDoubleTime(mMonth + "") + "-" + getDoubleTime(mDate + "");
            }
            return getDoubleTime(mHour + "") + ":" + getDoubleTime(mMinite + "");
        }
        if (mYear == tYear) {
            return getDoubleTime(mMonth + "") + "-" + getDoubleTime(mDate + "");
        }
        return mYear + "-" + getDoubleTime(mMonth + "") + "-" + getDoubleTime(mDate + "");
    }


    /**
     * 获取聊天日期
     *
     * @param myTime
     * @param msgTime
     * @return
     */
    @SuppressLint("DefaultLocale")
    @Deprecated
    public static String getChatDate(Long myTime, Long msgTime) {
        if (myTime == null || msgTime == null) return "";
        StringBuffer st = new StringBuffer();
        Date date = new Date(msgTime);
        Calendar msgCal = Calendar.getInstance();
        msgCal.setTime(date);
        int mYear = msgCal.get(Calendar.YEAR);
        int mMonth = msgCal.get(Calendar.MONTH) + 1;
        int mDate = msgCal.get(Calendar.DAY_OF_MONTH);
        int mHour = msgCal.get(Calendar.HOUR_OF_DAY);
        int mMinite = msgCal.get(Calendar.MINUTE);

        Calendar toCal = Calendar.getInstance();
        Date today = new Date(myTime);
        toCal.setTime(today);
        int tYear = toCal.get(Calendar.YEAR);
        int tMonth = toCal.get(Calendar.MONTH) + 1;
        int tDate = toCal.get(Calendar.DAY_OF_MONTH);
        int tHour = toCal.get(Calendar.HOUR_OF_DAY);
        int tMinite = toCal.get(Calendar.MINUTE);

        // Uses the same year, month and day split as getDate, but every form other than the same
        // day gets a space and HH:mm added. A message from an earlier day of the current year
        // gives MM-dd HH:mm; one from an earlier year gives yyyy-MM-dd HH:mm.
        if (mYear == tYear && mMonth == tMonth) {
            if (mDate != tDate) {
                return getDoubleTime(mMonth + "") + "-" + getDoubleTime(mDate + "") + " "
                        + getDoubleTime(mHour + "") + ":" + getDoubleTime(mMinite + "");
            }
            return getDoubleTime(mHour + "") + ":" + getDoubleTime(mMinite + "");
        }
        if (mYear == tYear) {
            return getDoubleTime(mMonth + "") + "-" + getDoubleTime(mDate + "") + " "
                    + getDoubleTime(mHour + "") + ":" + getDoubleTime(mMinite + "");
        }
        return mYear + "-" + getDoubleTime(mMonth + "") + "-" + getDoubleTime(mDate + "") + " "
                + getDoubleTime(mHour + "") + ":" + getDoubleTime(mMinite + "");
    }

    @Deprecated
    public static String getDoubleTime(String time) {
        // Pads by string length alone: a one-character string such as 7 becomes 07, while 12, 123
        // or an empty string come back unchanged. Null throws NullPointerException.
        if (time.length() == 1) {
            return "0" + time;
        } else {
            return time;
        }
    }

    /**
     * 日期 转换为 时间戳
     *
     * @param time
     * @param pattern
     * @return
     */
    public static long dateToStamp(String time, String pattern) {
        // Empty or null input returns 0, the same value as a parse failure and as the epoch
        // itself, so 0 stands for all three.
        if (TextUtils.isEmpty(time)) return 0;

        SimpleDateFormat simpleDateFormat = RTLUtils.INSTANCE.getSimpleDateFormat(pattern);
        try {
            // DateFormat.parse(String) reads from the start of the text and may stop before its
            // end, so characters after a full match are ignored rather than rejected.
            Date date = simpleDateFormat.parse(time);
            return date.getTime();
        } catch (ParseException e) {
        }
        return 0;
    }

    public static long dateToStamp(String s) {
        if (TextUtils.isEmpty(s)) return 0;

        SimpleDateFormat simpleDateFormat;

        // 如果含有时分秒，则格式化时分秒，否则格式化年月日
        if (s.indexOf(":") < 0) {
            simpleDateFormat = RTLUtils.INSTANCE.getSimpleDateFormat("yyyy-MM-dd");
        } else {
            simpleDateFormat = RTLUtils.INSTANCE.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
        try {
            Date date = simpleDateFormat.parse(s);
            return date.getTime();
        } catch (ParseException e) {
        }

        return 0;
    }

    /**
     * 如20200302，格式化成时间戳
     *
     * @param s
     * @return
     */
    public static long dateToStamp2(String s) {
        // Expects year, month and day as eight digits with no separators; empty input and a parse
        // failure both return 0.
        if (TextUtils.isEmpty(s)) return 0;
        SimpleDateFormat simpleDateFormat = RTLUtils.INSTANCE.getSimpleDateFormat("yyyyMMdd");
        try {
            Date date = simpleDateFormat.parse(s);
            return date.getTime();
        } catch (ParseException e) {
        }
        return 0;
    }

    public static String getTimeString(int time) {
        // Long.valueOf widens the int, and the Long argument is then unboxed to match the long
        // overload, so int and long inputs give the same text.
        return getTimeString(Long.valueOf(time));
    }

    /**
     * 通讯 s
     *
     * @param time
     * @return
     */
    @Deprecated
    public static String getTimeString(long time) {
        // Treats time as whole seconds. The remainder mod 60 gives the seconds and the quotient
        // gives the minutes; minutes are split into hours only once they reach 60, then each part
        // is padded to two digits. Example: 3725 gives 5 s and 62 min, which becomes 1 h 2 min, so
        // 01:02:05.
        long miao = time % 60;
        long fen = (time / 60);
        long hour = 0;
        String miaoString;
        String fenString;
        String hourString;
        if (fen >= 60) {
            hour = (fen / 60);
            fen = fen % 60;
        }
        if (miao < 10) {
            miaoString = "0" + miao;
        } else {
            miaoString = "" + miao;
        }
        if (fen < 10) {
            fenString = "0" + fen;
        } else {
            fenString = "" + fen;
        }
        if (hour < 10) {
            hourString = "0" + hour;
        } else {
            hourString = "" + hour;
        }
        // Hours have no cap, so 360000 seconds gives 100:00:00 with a three-digit hour.
        return hourString + ":" + fenString + ":" + miaoString;
    }

    /**
     * Splits the time as getTimeString(long) does, but leaves out the hour part while it is zero:
     * 125 gives 02:05 and 3725 gives 01:02:05.
     */
    public static String getTimeMSString(long time) {
        long miao = time % 60;
        long fen = (time / 60);
        long hour = 0;
        String miaoString;
        String fenString;
        String hourString = "";
        String timeString;
        if (fen >= 60) {
            hour = (fen / 60);
            fen = fen % 60;
        }
        if (miao < 10) {
            miaoString = "0" + miao;
        } else {
            miaoString = "" + miao;
        }
        if (fen < 10) {
            fenString = "0" + fen;
        } else {
            fenString = "" + fen;
        }
        if (hour < 10 && hour > 0) {
            hourString = "0" + hour;
        } else if (hour >= 10) {
            hourString = "" + hour;
        }
        if (hourString.isEmpty()) timeString = fenString + ":" + miaoString;
        else timeString = hourString + ":" + fenString + ":" + miaoString;
        return timeString;
    }

    public static String getTimeMSString(int time) {
        return getTimeMSString(Long.valueOf(time));
    }

    /**
     * @param second s
     * @return
     */
    public static String getFormatHM(long second) {

        // Input is seconds, and leftover seconds are dropped, so anything under one minute shows
        // 00:00. From 360000 seconds (100 hours) up, the result is pinned at 99:59. Example: 3725
        // gives hour 1 and minute 2, so 01:02.
        if (second < 60) return "00:00";
        if (second >= 360000) return "99:59";

        long hour = second / 3600;
        long min = (second % 3600) / 60;
        String hourStr;
        String minStr;

        if (hour < 10) {
            hourStr = "0" + hour;
        } else if (hour > 99) {
            hourStr = "99";
        } else {
            hourStr = String.valueOf(hour);
        }

        if (min < 10) {
            minStr = "0" + min;
        } else {
            minStr = String.valueOf(min);
        }

        return hourStr + ":" + minStr;
    }

    /**
     * ms
     *
     * @return
     */
    @Deprecated
    public static String getFormatMS(long second) {

        // Zero and negative inputs give 00:00. The mod 3600 drops whole hours, so 3725 seconds
        // gives 02:05 and 3600 gives 00:00.
        if (second <= 0) return "00:00";

        long min = (second % 3600) / 60;
        long mSecond = (second % 3600) % 60;
        String minStr;
        String secondStr;

        if (min < 10) {
            minStr = "0" + min;
        } else {
            minStr = String.valueOf(min);
        }

        if (mSecond < 10) {
            secondStr = "0" + mSecond;
        } else {
            secondStr = String.valueOf(mSecond);
        }

        return minStr + ":" + secondStr;
    }

    /**
     * 获取媒体播放时长
     *
     * @param videoTime
     * @return
     */
    @SuppressLint("DefaultLocale")
    @Deprecated
    public static String getMediaTime(long videoTime) {
        // Input is milliseconds, cut down to whole seconds. Minutes are not padded and never roll
        // into hours, so 5000 gives 0:05, 125000 gives 2:05 and 3725000 gives 62:05.
        long second = (videoTime / 1000);
        String time;
        if (second >= 60) {
            long minute = second / 60;
            time = minute + ":";
            second = second % 60;
        } else {
            time = "0:";
        }
        if (second > 9) {
            time += second;
        } else {
            time += "0" + second;
        }
        return time;
    }


    /**
     * @param time
     * @return
     */
    @SuppressLint("DefaultLocale")
    @Deprecated
    public static String getTimeFromInt(long time) {
        // Input is milliseconds; zero or negative gives 00:00:00. Hours come from the full count
        // and have no cap, while minutes and seconds wrap at 60, so 3725000 gives 01:02:05.
        if (time <= 0) return "00:00:00";
        final int hours = (int) (time / 1000 / 3600);
        final int minutes = (int) ((time / 1000 / 60) % 60);
        final int seconds = (int) ((time / 1000) % 60);

        final String strHours;
        final String strMinutes;
        final String strSeconds;

        if (hours >= 10) {
            strHours = String.valueOf(hours);
        } else {
            strHours = "0" + hours;
        }
        if (minutes >= 10) {
            strMinutes = String.valueOf(minutes);
        } else {
            strMinutes = "0" + minutes;
        }
        if (seconds >= 10) {
            strSeconds = String.valueOf(seconds);
        } else {
            strSeconds = "0" + seconds;
        }
        return strHours + ":" + strMinutes + ":" + strSeconds;
    }

    /**
     * @param time 单位：ms
     * @return
     */
    public static String getVipTime(long time) {
        // Input is milliseconds. One day or more is shown in days, and from 30 days on in whole
        // 30-day months. Under a day, it is shown in whole hours. Anything under an hour, zero or
        // negative gives 0 Day. A singular unit is used only when the count is exactly 1.
        if (time > 0) {
            long day = time / (24 * 60 * 60 * 1000);
            if (day > 0) {
                if (day >= 30) {
                    // Months are truncated: 45 days gives 1 Month and 90 days gives 3 Months.
                    long month = day / 30;
                    if (month > 1) {
                        return month + " Months";
                    } else {
                        return month + " Month";
                    }
                } else {
                    if (day > 1) {
                        return day + " Days";
                    } else {
                        return day + " Day";
                    }
                }
            } else {
                // Example: 5400000 ms, an hour and a half, gives 1 Hour.
                long hour = time / (60 * 60 * 1000);
                if (hour > 0) {
                    if (hour > 1) {
                        return hour + " Hours";
                    } else {
                        return hour + " Hour";
                    }
                }
            }
        }
        return "0 Day";
    }

    /**
     * 是否同一天
     *
     * @param nowLong  毫秒
     * @param dataLong 毫秒
     * @return
     */
    public static boolean isSameData(Long nowLong, Long dataLong) {

        try {
            Calendar cal = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();

            // Each timestamp is formatted to the second in the default time zone and parsed back
            // with the same pattern. This drops milliseconds but keeps the local day, so the
            // result matches comparing the two raw instants in that zone.
            SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.ENGLISH);
            // DateFormat.format(Object) accepts a Number as epoch milliseconds, which is why a
            // Long can be passed directly.
            String data1 = df1.format(nowLong);
            String data2 = df2.format(dataLong);
            Date now = df1.parse(data1);
            Date date = df2.parse(data2);
            cal.setTime(now);
            cal2.setTime(date);
            return isSameDay(cal, cal2);
        } catch (Exception e) {
            // Any exception is printed and reported as false, meaning not the same day.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Each calendar's fields are read in its own time zone, so one instant held in calendars of
     * different zones can compare as different days.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        boolean result = false;
        if ((cal1 != null) && (cal2 != null)) { // 当两个日期都不为空时
            if ((cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)) && // 如果两个时间所在年代相同时
                    (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) && // 如果两个时间所在年相同时
                    (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR))) {
                // 如果两个时间所在日期在同年中的日期数也相同时则表示两个日期所在日期相同,返回true
                result = true;
            }
        }
        return result;
    }
}
