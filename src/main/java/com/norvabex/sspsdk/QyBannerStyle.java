/*
 * Gives each banner layout its width:height ratio string for image and for video creatives. Only
 * STRIP differs, with 3:2 images: a 300 px wide strip image is 200 px tall, while its video stays
 * 16:9, about 169 px tall.
 */
package com.norvabex.sspsdk;

/**
 * Banner 样式。The ratios are ConstraintLayout dimension ratios (width:height) of the creative.
 */
public enum QyBannerStyle {
    QYBANNER_TITLEIN("16:9", "16:9"),
    QYBANNER_TITLEBELOW("16:9", "16:9"),
    QYBANNER_TITLEABOVE("16:9", "16:9"),
    QYBANNER_STRIP("3:2", "16:9");

    private final String imageRadio;
    private final String videoRadio;

    QyBannerStyle(String imageRadio, String videoRadio) {
        this.imageRadio = imageRadio;
        this.videoRadio = videoRadio;
    }

    public String getImageRadio() {
        return imageRadio;
    }

    public String getVideoRadio() {
        return videoRadio;
    }
}
