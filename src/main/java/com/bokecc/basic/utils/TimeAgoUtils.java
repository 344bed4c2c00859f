/*
 * Turns a date-time string into a Chinese relative-time label. It measures the milliseconds from
 * that time to now and picks the first bucket that fits: seconds, minutes, hours, one day, days,
 * months of 30 days, or years of 365 days.
 */
package com.bokecc.basic.utils;

import android.text.TextUtils;

import java.util.Date;

public class TimeAgoUtils {
    /**
     * 格式化事件至“...之前”的格式
     *
     * @param date
     * @return
     */
    public static String formatTimeAgo(String date) {
        String result = "刚刚";
        try {
            // Empty input returns the initial "刚刚", and so does any exception raised while parsing
            // or measuring.
            if (TextUtils.isEmpty(date))
                return result;

            // 发布时间，和当前的时间
            Date pubDate = DateUtils.parseDateTime(date);
            Date currentDate = new Date(); // 当前时间

            // 时间戳
            long pubTimeInMillis = pubDate.getTime();
            long currentTimeInMillis = currentDate.getTime();

            // 时间差
            long intervalMillis = currentTimeInMillis - pubTimeInMillis;

            // 1min(60秒)内
            if (intervalMillis < 1000 * 60) {
                // A future date gives a negative interval and ends up here as "刚刚". For example,
                // 42,500 ms truncates to 42 and gives "42秒前".
                long second = toSeconds(intervalMillis);
                if (second <= 0)
                    result = "刚刚";
                else
                    result = second + "秒前";
            }
            // 45min（ < 2700000）内
            else if (intervalMillis < 60L * 45 * 1000) {
                // Example: 150,000 ms is 150 seconds, which truncates to 2 minutes, giving "2分钟前".
                long minutes = toMinutes(intervalMillis);
                minutes = minutes <= 0 ? 1 : minutes;
                result = minutes + "分钟前";
            }
            // 1day（ < 86400000）内
            else if (intervalMillis < 24L * 60 * 60 * 1000) {
                // Hours are truncated, so 50 minutes gives 0 hours and is clamped to "1小时前".
                long hours = toHours(intervalMillis);
                hours = hours <= 0 ? 1 : hours;
                result = hours + "小时前";
            }
            // 2days（ < 172800000）内
            else if (intervalMillis < 2L * 24 * 60 * 60 * 1000) {
                // Every interval from 24 hours up to, but not including, 48 hours shows one day.
                result = 1 + "天前";
            }
            // 30days（ < 2592000000）内
            else if (intervalMillis < 30L * 24 * 60 * 60 * 1000) {
                long days = toDays(intervalMillis);
                days = days <= 0 ? 1 : days;
                result = days + "天前";
            }
            // 336days（ < 29030400000）内
            else if (intervalMillis < 29030400000L) {
                // Months are whole 30-day blocks: 40 days gives 40 / 30 = 1, so "1个月前", and 335
                // days gives 11 months.
                long month = toMonths(intervalMillis);
                month = month <= 0 ? 1 : month;
                result = month + "个月前";
            }
            // X years
            else {
                // 336 days up to one full year is clamped to "1年前".
                long year = toYears(intervalMillis);
                year = year <= 0 ? 1 : year;
                result = year + "年前";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static long toSeconds(long date) {
        return date / 1000L;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }

    private static long toDays(long date) {
        return toHours(date) / 24L;
    }

    private static long toMonths(long date) {
        return toDays(date) / 30L;
    }

    private static long toYears(long date) {
        return toDays(date) / 365L;
    }
}
