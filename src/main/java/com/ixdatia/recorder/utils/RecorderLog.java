/*
 * Logging facade whose debug, info, warn and error overloads all funnel into print with a level
 * letter; print has an empty body, so no message is written anywhere.
 */
package com.ixdatia.recorder.utils;

/**
 * 类描述：本地日志工具类
 * 
 */
public class RecorderLog {

    private static boolean enabled = true;
    private static boolean fileLogging = false;

    private static char levelTag = 'v';

    // prefix of TAG
    private static String tagPrefix = "TD_";

    private static String logFile = null;
    private static String moduleName = "upload_optimize";

    public static void debug(String tag, Object msg) {
        // The two-argument forms pass a null Throwable.
        debug(tag, msg, null);
    }

    public static void debug(String tag, Object msg, Throwable tr) {
        // msg.toString() runs before print is called, so a null msg throws NullPointerException
        // even though nothing is logged.
        print(tag, msg.toString(), tr, 'd');
    }

    public static void info(String tag, Object msg) {
        info(tag, msg, null);
    }

    public static void info(String tag, Object msg, Throwable tr) {
        print(tag, msg.toString(), tr, 'i');
    }

    public static void warn(String tag, Object msg) {
        warn(tag, msg, null);
    }

    public static void warn(String tag, Object msg, Throwable tr) {
        print(tag, msg.toString(), tr, 'w');
    }

    public static void error(String tag, Object msg) {
        error(tag, msg, null);
    }

    public static void error(String tag, Object msg, Throwable tr) {
        print(tag, msg.toString(), tr, 'e');
    }

    // 空方法，不输出任何日志
    private static void print(String tag, String msg, Throwable tr, char level) {

    }
}
