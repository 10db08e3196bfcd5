package com.norvabex.sspsdk.constants;

/**
 * Several types share a tag, such as "0" or "1", so a tag does not identify a type.
 */
public enum AdType {
    /* Unknown ad type. */
    UNKNOW(0, "0"),

    /* Roll ad. */
    ROLL(1, "1"),

    /* Banner ad. */
    BANNER(2, "0"),

    /* Splash ad. */
    SPLASH(3, "101"),

    /* Reward ad. */
    REWARD(4, "1");

    int code;
    String tag;

    private AdType(int code, String tag) {
        this.code = code;
        this.tag = tag;
    }

    public int getCode() {
        return code;
    }
}
