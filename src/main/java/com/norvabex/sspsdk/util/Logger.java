/*
 * Gates Android logging by a static level. It starts at 2, where only the error methods log, and
 * enableDebug lowers it to 0 so that debug output appears too. Methods without a tag log under
 * "ssp_sdk", and a null message is ignored.
 */
package com.norvabex.sspsdk.util;

import android.util.Log;

    public class Logger {

    private static int level = 2;

    public static void enableDebug() {
        Logger.level = 0;
    }

    /**
     * 输出自定义调试信息
     * @param msg 信息
     */
    public static void debug(String msg) {
        if (msg != null && level <= 0) {
            Log.d("ssp_sdk", msg);
        }
    }

    /**
     * 输出调试信息（支持多字符串拼接输出）
     * @param tag 标签
     * @param msgs 多参形式传入字符串
     */
    public static void debugAll(String tag, Object... msgs) {
        // Arguments are joined with no separator, so callers must include their own; a null
        // argument prints as "null".
        if (msgs != null && level <= 0) {
            try {
                StringBuilder sb = new StringBuilder();
                for (Object msg : msgs) {
                    sb.append(msg);
                }
                Log.d(tag, sb.toString());
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    public static void error(String msg) {
        if (msg != null && level <= 2) {
            Log.e("ssp_sdk", msg);
        }
    }

    public static void errorWithTag(String tag, String msg) {
        if (tag != null && msg != null && level <= 2) {
            Log.e(tag, msg);
        }
    }

    public static void errorWithThrowable(String msg, Throwable throwable) {
        if (msg != null && level <= 2) {
            Log.e("ssp_sdk", msg, throwable);
        }
    }

    public static void errorWithTagAndThrowable(String tag, String msg, Throwable throwable) {
        if (tag != null && msg != null && level <= 2) {
            Log.e(tag, msg, throwable);
        }
    }

}
