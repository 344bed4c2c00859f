/*
 * Parses an int with -1 as the fallback, and formats a millisecond duration as a clock string.
 */
package com.bokecc.basic.utils;

public class TimeFormatUtils {
    public static int parseIntSafe(final String pStr) {
        int ret = -1;
        // Null or non-numeric input returns -1, the same value a parsed "-1" gives.
        try {
            ret = Integer.parseInt (pStr);
        }catch (NumberFormatException e) {
        }
        return ret;
    }


    public static String formatDuration(int msec) {
        // Leftover milliseconds are dropped. Example: 3,725,000 ms is 3725 s, i.e. 1 h 2 min 5 s,
        // giving "01:02:05". For 65,000 ms the hour part "00:" is removed, leaving "01:05".
        int second = msec / 1000;
        int hours = second / 3600;
        int minute = (second - hours * 3600) / 60;
        second = second - hours * 3600 - minute * 60;
        String timeFormat = "";
        String minuteFormat = "";
        String secondFormat = "";
        // 小时
        if (hours < 10) {
            timeFormat = "0" + hours + ":";
        } else {
            timeFormat = hours + ":";
        }
        if (timeFormat.equals("00:")) {
            timeFormat = "";
        }
        // 分钟
        if (minute < 10) {
            minuteFormat = "0" + minute + ":";
        } else {
            minuteFormat = minute + ":";
        }

        timeFormat = timeFormat + minuteFormat;
        // 秒钟
        if (second < 10) {
            secondFormat = "0" + second;
        } else {
            secondFormat = second + "";
        }
        timeFormat = timeFormat + secondFormat;
        return timeFormat;
    }
}
