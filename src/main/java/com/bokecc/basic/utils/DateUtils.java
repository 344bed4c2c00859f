/*
 * Formats and parses dates in local time with SimpleDateFormat patterns, and computes differences
 * in seconds and in whole days. Most methods create a new formatter on each call, while
 * getMonthDayFormat hands out one shared instance. The parse helpers print and swallow failures,
 * answering 0, null or the current time instead.
 */
package com.bokecc.basic.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static String DATE_PATTERN = "yyyy-MM-dd";
    public static String MONTH_DAY_PATTERN = "MM月dd日";
    public static String TIME_PATTERN = "HH:mm";

    /**
     * URL-encodes the current time in the date-time pattern, so the space becomes + and each colon
     * becomes %3A; returns an empty string if UTF-8 is unsupported.
     */
    public static String getEncodedNow() {
        String now = "";
        try {
            now = URLEncoder.encode(getNow(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return now;
    }

    public static String getNow() {
        return formatDateTimeOf(new Date());
    }

    /**
     * Takes epoch milliseconds; zero or a negative value gives an empty string.
     */
    public static String formatDateTime(long time) {
        return time > 0 ? new SimpleDateFormat(DATE_TIME_PATTERN).format(new Date(time)) : "";
    }

    /**
     * Takes epoch seconds, unlike formatDateTime, and multiplies by 1000 before formatting.
     */
    public static String formatMonthDay(long time) {
        return time > 0 ? new SimpleDateFormat(MONTH_DAY_PATTERN).format(new Date(time * 1000)) : "";
    }

    public static String formatDateTimeOf(Date date) {
        return formatDateTime(date.getTime());
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat(DATE_PATTERN).format(date);
    }

    public static String getTodayString() {
        String dateStr = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            dateStr = sdf.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * yyyy-MM-dd HH:mm:ss格式转换成时:分
     */
    public static String formatTime(String time) {
        return TextUtils.isEmpty(time) ? "" : new SimpleDateFormat(TIME_PATTERN).format(parseDateTime(time));
    }

    /**
     * Returns 0 when the text does not match the date-time pattern.
     */
    public static long parseToMillis(String time) {
        long millis = 0;
        try {
            millis = new SimpleDateFormat(DATE_TIME_PATTERN).parse(time).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return millis;
    }

    public static Date parseDateTime(String datetime) {
        Date date = null;
        try {
            date = new SimpleDateFormat(DATE_TIME_PATTERN).parse(datetime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Subtracts dateTo from dateFrom, so the result is negative when dateFrom is earlier; a 2500
     * ms gap gives 2.
     */
    public static int diffSeconds(Date dateFrom, Date dateTo) {
        if (dateFrom == null || dateTo == null) {
            return 0;
        }
        long diff = dateFrom.getTime() - dateTo.getTime();
        return (int) (diff / 1000);
    }

    /**
     * 比较天 注意  -- 判断新的一天不能用这个
     *
     * @param dateFrom 较大那个
     * @param dateTo   较小那个
     * @return 两个相差天数
     * @throws ParseException
     */
    public static int diffDays(Date dateFrom, Date dateTo) throws ParseException {
        // Counts whole 24-hour spans, not calendar days: 36 hours gives 1, and 23 hours across
        // midnight gives 0. A gap of zero or less gives 0.
        if (dateFrom == null || dateTo == null) {
            return 0;
        }
        long diff = dateFrom.getTime() - dateTo.getTime();
        if (diff <= 0)
            return 0;
        return (int) ((diff / 1000) / 60 / 60 / 24);

    }

    /**
     * Empty text and text that fails to parse both give the current time.
     */
    public static Date parseDateOrNow(String str) {
        Date date = new Date();
        try {
            date = TextUtils.isEmpty(str) ? new Date() : new SimpleDateFormat(DATE_TIME_PATTERN).parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    private static SimpleDateFormat sharedFormat;

    /**
     * Created lazily on first use and then shared by every caller.
     */
    private static SimpleDateFormat getSharedFormat() {
        if (sharedFormat == null) {
            sharedFormat = new SimpleDateFormat();
        }
        return sharedFormat;
    }

    /**
     * Each call reapplies the month-day pattern to the shared instance and returns it, so a caller
     * holding it sees any later pattern change; SimpleDateFormat is not safe to use from several
     * threads at once.
     */
    public static SimpleDateFormat getMonthDayFormat() {
        getSharedFormat().applyPattern(MONTH_DAY_PATTERN);
        return sharedFormat;
    }

    /**
     * 计算时间时长，整秒计
     */
    public static long durationSeconds(String duration) {
        // Both values are parsed on the same epoch day in the local zone, so their difference
        // leaves only the duration: "01:02:03" gives 3723. Text that fails to parse gives 0.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date date = null;
        Date date2 = null;
        try {
            date = sdf.parse(duration);
            date2 = sdf.parse("00:00:00");
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        long diff = date.getTime() - date2.getTime();
        return (diff / 1000);

    }

    /**
     * Compares the local calendar dates of two millisecond times, so 23:59 and 00:01 on
     * consecutive days count as different days.
     */
    public static boolean isSameDay(long time1, long time2) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
        return format.format(new Date(time1)).equals(format.format(new Date(time2)));
    }
}
