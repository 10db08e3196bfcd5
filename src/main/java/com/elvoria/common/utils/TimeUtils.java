/*
 * Compares timestamps by local calendar day: each timestamp is shifted by the default zone's
 * offset at that instant and floor-divided by one day, then the two day numbers are subtracted.
 */
package com.elvoria.common.utils;

import java.util.TimeZone;

public class TimeUtils {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * 时间戳是否在本地时区的今天
     */
    public static boolean isToday(long timeStamp) {
        return differentStamp(timeStamp, System.currentTimeMillis()) == 0;
    }

    /**
     * 两个时间戳相差的自然日天数（本地时区），例如昨天 23 点到今天 1 点为 1
     */
    public static int differentStamp(long from, long to) {
        return (int) (localDay(to) - localDay(from));
    }

    private static long localDay(long timeStamp) {
        return Math.floorDiv(timeStamp + TimeZone.getDefault().getOffset(timeStamp), DAY);
    }
}
