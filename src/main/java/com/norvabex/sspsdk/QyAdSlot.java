/*
 * Holds the per-request options for an ad slot, fixed at build time. Values are set on Builder.
 * Its defaults are an ad count of 1, orientation 1 and the TITLEIN banner style; strings start
 * null, flags false and duration 0. build copies them into a new slot whose final fields have
 * getters only.
 */
package com.norvabex.sspsdk;

/**
 * 广告位参数，由接入方构建。
 */
public class QyAdSlot {
    private final String codeId;
    private final String videoEventId;
    private final String videoId;
    private final String channelId;
    private final boolean supportDeepLink;
    private final boolean supportPreRequest;
    /**
     * Stays 0 unless setAdDuration is called.
     */
    private final int adDuration;
    private final int adCount;
    private final int rewardVideoAdOrientation;
    /**
     * Null only if setQyBannerStyle was given null; otherwise it holds the builder's default,
     * TITLEIN.
     */
    private final QyBannerStyle qyBannerStyle;

    /**
     * Copies every builder field, so setters called on the same Builder after build change only
     * slots built later.
     */
    private QyAdSlot(Builder builder) {
        codeId = builder.codeId;
        videoEventId = builder.videoEventId;
        videoId = builder.videoId;
        channelId = builder.channelId;
        supportDeepLink = builder.supportDeepLink;
        supportPreRequest = builder.supportPreRequest;
        adDuration = builder.adDuration;
        adCount = builder.adCount;
        rewardVideoAdOrientation = builder.rewardVideoAdOrientation;
        qyBannerStyle = builder.qyBannerStyle;
    }

    public String getCodeId() {
        return codeId;
    }

    public String getVideoEventId() {
        return videoEventId;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getChannelId() {
        return channelId;
    }

    public boolean isSupportDeepLink() {
        return supportDeepLink;
    }

    public boolean isSupportPreRequest() {
        return supportPreRequest;
    }

    public int getAdDuration() {
        return adDuration;
    }

    public int getAdCount() {
        return adCount;
    }

    /**
     * 1: portrait (AwardOrientation codes).
     */
    public int getRewardVideoAdOrientation() {
        return rewardVideoAdOrientation;
    }

    public QyBannerStyle getQyBannerStyle() {
        return qyBannerStyle;
    }

    /**
     * Each setter returns the builder itself, so calls chain. For example, new
     * Builder().setCodeId(id).setAdCount(3).build() yields a slot with adCount 3 and every other
     * value at its default.
     */
    public static final class Builder {
        private String codeId;
        private String videoEventId;
        private String videoId;
        private String channelId;
        private boolean supportDeepLink;
        private boolean supportPreRequest;
        private int adDuration;
        /**
         * getAdCount returns 1 unless setAdCount was called.
         */
        private int adCount = 1;
        private int rewardVideoAdOrientation = 1;
        /**
         * Without setQyBannerStyle, getQyBannerStyle returns TITLEIN, whose image and video ratios
         * are both 16:9.
         */
        private QyBannerStyle qyBannerStyle = QyBannerStyle.QYBANNER_TITLEIN;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setVideoEventId(String videoEventId) {
            this.videoEventId = videoEventId;
            return this;
        }

        public Builder setVideoId(String videoId) {
            this.videoId = videoId;
            return this;
        }

        public Builder setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            this.supportDeepLink = supportDeepLink;
            return this;
        }

        public Builder setSupportPreRequest(boolean supportPreRequest) {
            this.supportPreRequest = supportPreRequest;
            return this;
        }

        public Builder setAdDuration(int adDuration) {
            this.adDuration = adDuration;
            return this;
        }

        /**
         * There is no range check: 0 or a negative count is stored as given.
         */
        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setRewardVideoAdOrientation(int orientation) {
            this.rewardVideoAdOrientation = orientation;
            return this;
        }

        public Builder setQyBannerStyle(QyBannerStyle qyBannerStyle) {
            this.qyBannerStyle = qyBannerStyle;
            return this;
        }

        /**
         * A Builder can be reused; each call returns a new, independent slot.
         */
        public QyAdSlot build() {
            return new QyAdSlot(this);
        }
    }
}
