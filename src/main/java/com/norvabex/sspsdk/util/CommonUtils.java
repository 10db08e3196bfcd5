/*
 * Static helpers shared across the SDK: id generation, URL and query-string building, JSON
 * conversion, date formatting, MD5 hex digests, a reversible XOR-plus-Base64 string transform and
 * packing of integer ids. Many helpers return null, an empty string or a fallback on bad input
 * instead of throwing. Several rely on StringUtils.isBlank, which also counts the text "null" as
 * blank.
 */
package com.norvabex.sspsdk.util;

import android.graphics.Rect;
import android.util.Base64;
import android.view.View;

import com.norvabex.sspsdk.constants.StatKey;
import com.norvabex.sspsdk.device.DeviceInfo;
import com.norvabex.sspsdk.ssp.banner.ClickData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class CommonUtils {

    /**
     * Shared by all callers of nextBaseId; it starts at 0, so the first call sees 1.
     */
    private static AtomicInteger idCounter = new AtomicInteger(0);

    /**
     * 生成唯一 id
     */
    public static String newUniqueId(String slotId) {
        // MD5 of a random UUID, the current time, the Android id and the slot id, returned as 32
        // lowercase hex characters.
        return md5Hex(
                UUID.randomUUID().toString()
                + System.currentTimeMillis()
                + DeviceInfo.getInstance().getAndroidId()
                + slotId
        );
    }

    public static String addPvParam(String url) {
        // url must be non-null. Only .mp4 URLs get the parameter, and only once: "a.mp4" becomes
        // "a.mp4?pv=0.2", and "a.mp4?x=1" becomes "a.mp4?x=1&pv=0.2".
        if (url.contains(".mp4") && !url.contains("pv=0.2")) {
            return appendQueryParam(url, "pv=0.2");
        }

        return url;
    }

    /**
     * 在URL参数列表后追加一个参数
     *
     * @param url 原有url
     * @param param 需要追加的参数
     * @return 返回追加参数后的新url
     */
    public static String appendQueryParam(String url, String param) {
        if (null == url) {
            // A null url yields the bare parameter, with no "?" before it.
            return param;
        }

        if (url.contains("?")) {
            return url + "&" + param;
        } else {
            return url + "?" + param;
        }
    }

    public static JSONArray toJsonArray(List<String> list) {
        try {
            // Null or empty input gives null, not an empty array.
            if (list == null || list.isEmpty()) {
                return null;
            }
            JSONArray array = new JSONArray();
            for (String item : list) {
                array.put(item);
            }
            return array;
        } catch (Exception e) {
            Logger.errorWithThrowable("generateJsonArray(): ", e);
            return null;
        }
    }

    public static String formatTimestamp(long millis, String format) {
        if (StringUtils.isBlank(format)) {
            format = "yyyy-MM-dd";
        }
        // Always formatted in fixed UTC+8, whatever the device time zone; e.g. millis 0 with the
        // default pattern gives "1970-01-01".
        SimpleDateFormat f = new SimpleDateFormat(format, Locale.CHINA);
        f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return f.format(millis);
    }

    // 获取当前日期
    public static String formatCurrentDate(String format) {
        // Unlike formatTimestamp there is no default here, so format must be a valid non-null
        // pattern.
        SimpleDateFormat f = new SimpleDateFormat(format, Locale.CHINA);
        f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return f.format(new Date());
    }

    public static String urlEncode(String str) {
        if (StringUtils.isBlank(str)) {
            return "";
        }
        try {
            // Uses form encoding, so a space becomes "+": "a b&c" gives "a+b%26c".
            return URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            Logger.errorWithThrowable("URLEncode: ", e);
            return "";
        }
    }

    /**
     * 生成下一个计数值
     */
    public static int nextBaseId() {
        // The counter wraps modulo 0x7FFFF and is shifted left 12 bits, which leaves the low 12
        // bits free for a per-item index. Call 1 gives 4096, call 2 gives 8192, and a counter of
        // exactly 0x7FFFF gives 0. The largest value, 0x7FFFE << 12, still fits in a positive int.
        return (idCounter.addAndGet(1) % 0x7FFFF) << 12;
    }

    /**
     * 按照指定符号拼接 List 内字符串
     * @param list 字符串列表
     * @param delimiter 拼接符，如 ","
     * @return String
     */
    public static String join(List<String> list, String delimiter) {
        // A null list or delimiter gives null and an empty list gives ""; e.g. ["a","b"] with ","
        // gives "a,b", and null elements appear as "null".
        if ((list == null) || (delimiter == null)) {
            return null;
        }

        if (list.isEmpty()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        int len = list.size();
        for (int i = 0; i < len; i++) {
            String str = list.get(i);
            builder.append(str);
            if (i != (len - 1)) {
                builder.append(delimiter);
            }
        }

        return builder.toString();
    }

    /**
     * 将 Object 转换为 int 对象
     * @param obj int 原对象
     * @param fallback 默认值
     * @return int 表示
     */
    public static int toInt(Object obj, int fallback) {
        if (obj == null) {
            return fallback;
        }

        if (obj instanceof Integer) {
            return (Integer) obj;
        }

        try {
            // Other types are parsed from their text form: Long 5 gives 5 and "12" gives 12, but
            // 3.5 or "abc" give the fallback.
            return Integer.parseInt(String.valueOf(obj));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * 将 JSONObject 转化为 Map 对象
     * @param json JSONObject 对象
     * @return Map
     */
    public static Map<String, Object> jsonToMap(JSONObject json) {
        // ConcurrentHashMap rejects null values, hence the null check below; JSONObject.NULL is a
        // non-null object and is stored as is.
        Map<String, Object> map = new ConcurrentHashMap<>();
        map.containsKey("ss");
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = String.valueOf(keys.next());
            Object value = json.opt(key);
            if (value != null) {
                map.put(key, value);
            }
        }
        return map;
    }

    public static void putJsonValue(JSONStringer jsonStringer, String key, Object value) {
        if (value == null) {
            // A null value writes neither key nor value, so the key is left out of the JSON.
            return;
        }

        try {
            jsonStringer.key(key).value(value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将 JSONArray 转为 int[] 数组
     *
     * @param array JSONArray 对象
     * @return int[]
     */
    public static int[] jsonToIntArray(JSONArray array) {
        if (array == null) {
            return null;
        }

        int len = array.length();
        // An empty array gives null, just like a null one; entries that are not numbers become 0
        // through optInt.
        if (len <= 0) {
            return null;
        }

        int[] values = new int[len];
        for (int i = 0; i < len; i++) {
            values[i] = array.optInt(i);
        }
        return values;
    }


    public static String md5Hex(String input) {
        // The digest stays empty if hashing fails, and the method then returns an empty string.
        byte[] result = new byte[0];
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            result = digest.digest(input.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException er) {
            Logger.errorWithThrowable("md5(): NoSuchAlgorithmException: ", er);
        } catch (UnsupportedEncodingException ee) {
            Logger.errorWithThrowable("md5(): UnsupportedEncodingException: ", ee);
        }

        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char str[] = new char[result.length * 2];
        int k = 0;
        for (int i = 0; i < result.length; i++) {
            byte byte0 = result[i];
            // Writes the high nibble first, then the low one; the masks keep negative bytes in
            // range, e.g. byte 0xAB gives "ab".
            str[k++] = hexDigits[(byte0 & 0xf0) >>> 4];
            str[k++] = hexDigits[byte0 & 0xf];
        }

        return new String(str);
    }

    public static String toQueryString(Map<String, Object> map, boolean encode) {
        return buildQueryString(map, "&", "=", encode);
    }

    public static String buildQueryString(Map<String, Object> map,
                                          String paramSeparator,
                                          String keyValueSeparator,
                                          boolean encode) {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String valueStr = String.valueOf(entry.getValue());
            // Values whose text is blank are skipped entirely, and that includes null, which
            // String.valueOf renders as "null". Keys are never encoded. For example, {a=1, b="x
            // y"} with encode gives "a=1&b=x+y", in map iteration order.
            if (StringUtils.isBlank(valueStr)) {
                continue;
            }
            if (encode) {
                valueStr = CommonUtils.urlEncode(valueStr);
            }
            if (result.length() > 0) {
                result.append(paramSeparator);
            }
            result.append(entry.getKey()).append(keyValueSeparator).append(valueStr);
        }

        return result.toString();
    }

    private static byte[] xorBytes(byte[] source, byte[] key) {
        int keyLength = key.length;
        int offset = 0;
        // Only the last 20 key bytes are used: a 25-byte key gives offset 5, so source byte i is
        // XORed with key[i % 20 + 5]. The source array is changed in place, and an empty key makes
        // i % 0 throw ArithmeticException.
        if (keyLength > 20) {
            offset = keyLength - 20;
            keyLength = 20;
        }
        for (int index = 0; index < source.length; ++index) {
            source[index] = (byte) (source[index] ^ key[index % keyLength + offset]);
        }

        return source;
    }

    private static String base64Encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static byte[] base64Decode(String str) {
        return Base64.decode(str, Base64.NO_WRAP);
    }

    public static String encrypt(String src, String key) {
        try {
            // XOR with the key, then Base64 with no line breaks. decrypt reverses this because XOR
            // with the same key bytes restores the input. Any exception yields an empty string.
            return base64Encode(xorBytes(src.getBytes(), key.getBytes()));
        } catch (Exception e) {
            Logger.errorWithTagAndThrowable("ssp_utils", "encrypt: ", e);
        }
        return "";
    }

    public static String decrypt(String src, String key) {
        try {
            return new String(xorBytes(base64Decode(src), key.getBytes()));
        } catch (Exception e) {
            Logger.errorWithTagAndThrowable("ssp_utils", "encrypt: ", e);
        }
        return "";
    }

    public static String describeViewRect(View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // Global visible bounds in the form "left_top_right_bottom", e.g. "0_120_720_600".
        return rect.left + "_" + rect.top + "_" + rect.right + "_" + rect.bottom;
    }

    /**
     * 生成广告点击相关参数
     */
    public static Map<StatKey, Object> buildClickParams(
            ClickData clickData, View clickView) {
        Map<StatKey, Object> additionalData = new HashMap<>(4);
        additionalData.put(StatKey.KEY_CLICK_AREA, clickData.getClickArea());
        additionalData.put(StatKey.KEY_VIEW_COORDINATE, describeViewRect(clickView));
        additionalData.put(StatKey.KEY_CLICK_COORDINATE, clickData.getPosition());
        additionalData.put(StatKey.KEY_CLICK_VIEW_COORDINATE, clickData.getViewTag());
        return additionalData;
    }

    public static int baseIdOf(int adIndex) {
        // Clears the low 12 bits to recover the value nextBaseId produced; e.g. 4101 (4096 + 5)
        // gives 4096.
        return adIndex & (~((1 << 12) - 1));
    }

    public static int packWithShift8(int lo, int hi) {
        // hi occupies bit 8 and above; e.g. lo 3 and hi 2 give 515. A lo above 255 overlaps hi's
        // bits.
        return (hi << 8) | (lo);
    }

    public static int bitwiseOr(int v1, int v2) {
        return (v1 | v2);
    }

}
