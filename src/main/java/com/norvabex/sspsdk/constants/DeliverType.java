/*
 * Maps the server's integer deliver codes to constants by a linear scan over values().
 */
package com.norvabex.sspsdk.constants;

/**
 * 投放类型. The codes are the server's "deliverType" values.
 */
public enum DeliverType {
    DELIVER_UNSUPPORTED(0),
    DELIVER_SKIPPABLE_PRE_ROLL(1);

    private final int code;

    DeliverType(int code) {
        this.code = code;
    }

    public static DeliverType fromCode(int code) {
        for (DeliverType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        // Any other code, such as 2, falls back here.
        return DELIVER_UNSUPPORTED;
    }
}
