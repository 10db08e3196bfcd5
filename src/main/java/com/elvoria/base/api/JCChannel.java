/*
 * Maps each ad channel to the name it has in the ad configuration. A name is turned back into its
 * constant by a linear scan over values().
 */
package com.elvoria.base.api;

/**
 * 广告渠道。channelName 是广告配置里 "ad_channel" 和 "init" 下使用的名字。
 */
public enum JCChannel {
    CHANNEL_TOPON("tosdk"),
    CHANNEL_MOBAD("mobad");

    private final String channelName;

    JCChannel(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelName() {
        return channelName;
    }

    /**
     * 由配置里的渠道名找到渠道，未知的名字返回 null。
     */
    public static JCChannel getChannelByName(String name) {
        for (JCChannel channel : values()) {
            // The match is exact and case-sensitive. A null name matches nothing, because
            // equals(null) is false, so the method returns null.
            if (channel.channelName.equals(name)) {
                return channel;
            }
        }
        return null;
    }
}
