/*
 * Each method logs only when its own Log priority is at least debugLevel, so raising the level
 * silences the lower ones.
 */
package com.elvoria.common.utils;

import android.util.Log;

/**
 * SDK 日志：只输出优先级不低于 debugLevel 的日志，级别取 android.util.Log 的常量
 * (2 VERBOSE 全部输出，6 ERROR 只输出错误)。策略里的 log_level 经 setDebugLevel 设入。
 */
public class CommonLogUtil {

    private static final String TAG = "JCExtLog";

    private static int debugLevel = Log.VERBOSE;

    public static void setDebugLevel(int level) {
        debugLevel = level;
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        // Example: with debugLevel set to Log.INFO (4), i and e print while d (3) is suppressed;
        // String.valueOf turns a null message into "null".
        if (Log.INFO >= debugLevel) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (Log.DEBUG >= debugLevel) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (Log.ERROR >= debugLevel) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
