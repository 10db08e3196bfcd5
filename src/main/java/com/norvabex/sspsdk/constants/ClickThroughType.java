package com.norvabex.sspsdk.constants;

/**
 * 点击跳转类型. The codes are the server's "clickThroughType" values.
 */
public enum ClickThroughType {
    UNKNOWN("-1"),
    DEFAULT("0"),
    DIRECT_DOWNLOAD("1"),
    DEEPLINK("2");

    private final String code;

    ClickThroughType(String code) {
        this.code = code;
    }

    /**
     * An unknown code is UNKNOWN, which every caller treats as "no click".
     */
    public static ClickThroughType fromCode(String code) {
        for (ClickThroughType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
