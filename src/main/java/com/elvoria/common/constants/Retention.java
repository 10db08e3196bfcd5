/*
 * Maps a day count to a retention bucket.
 */
package com.elvoria.common.constants;

/**
 * 留存档位：激活当天为第 1 天
 */
public enum Retention {
    NONE,       // 0：还没有记录
    DAY_1,
    DAY_2,
    DAY_3,
    DAY_7,      // 4-7 天
    DAY_14,     // 8-14 天
    DAY_30,     // 15-30 天
    DAY_MORE;   // 30 天以上

    public static Retention getRetention(int days) {
        if (days <= 0) {
            return NONE;
        }
        if (days <= 3) {
            // Relies on DAY_1 to DAY_3 having ordinals 1 to 3, so 2 days gives DAY_2. Inserting a
            // constant before them would shift this.
            return values()[days];
        }
        if (days <= 7) {
            return DAY_7;
        }
        if (days <= 14) {
            return DAY_14;
        }
        // For example, 10 gives DAY_14 and 31 gives DAY_MORE.
        return days <= 30 ? DAY_30 : DAY_MORE;
    }
}
