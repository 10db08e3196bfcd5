/*
 * String helpers for blank checks, UTF-8 bytes, and parsing numbers and URL paths.
 */
package com.norvabex.sspsdk.util;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class StringUtils {

    public static boolean isBlank(String str) {
        // Also treats the text "null" as blank after trimming, so " null " gives true.
        return (str == null || str.trim().equals("") || str.trim().equals("null"));
    }

    public static byte[] toUtf8Bytes(String s) {
        byte[] bytes = new byte[0];
        // StandardCharsets exists only from KitKat (API 19), so older versions fall back to the
        // charset name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                bytes = s.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            bytes = s.getBytes(StandardCharsets.UTF_8);
        }
        return bytes;
    }

    public static String substringBefore(String str, String separator) {
        if ((str == null) || (separator == null)) {
            return str;
        }

        // A missing separator returns str unchanged, and an empty separator matches at 0 and
        // yields ""; e.g. "a?b" with "?" gives "a".
        int index = str.indexOf(separator);
        if (-1 != index) {
            return str.substring(0, index);
        }

        return str;
    }

    public static long parseLongOrDefault(String str, long fallback) {
        if (isBlank(str)) {
            return fallback;
        }

        // Non-numeric text is not caught and throws NumberFormatException.
        return Long.parseLong(str);
    }

    public static String getFileExtension(String url) {
        if (isBlank(url)) {
            return "";
        }

        int questionMarkIndex = url.indexOf('?');
        // The query is cut off only when "?" is not the first character.
        if (questionMarkIndex > 0) {
            url = url.substring(0, questionMarkIndex);
        }

        int i = url.lastIndexOf('.');
        if (i > 0 && i > url.lastIndexOf('/')) {
            return url.substring(i);
        }else {
            return "";
        }
    }

    public static String getFileNameFromUrl(String url) {
        if (isBlank(url)) {
            return "";
        }

        int questionMarkIndex = url.indexOf('?');
        if (questionMarkIndex > 0) {
            url = url.substring(0, questionMarkIndex);
        }

        int lastSlashIndex = url.lastIndexOf('/');
        if (lastSlashIndex > 0) {
            return url.substring(lastSlashIndex + 1);
        }

        return "";
    }

}
