/*
 * Holds one ad source's id, channel, waterfall id and extra info, plus a link to the next source.
 * ADConfig builds these into a singly linked chain for each area, and the last source's next is
 * null.
 */
package com.elvoria.framework.bean;

import com.elvoria.base.api.JCChannel;

/**
 * 广告域里的一个广告源（瀑布流的一级）。同一广告域的广告源按 priority 由小到大用 next() 串起来。
 */
public class BaseAd {

    private String adid;
    private JCChannel jcChannel;
    private String waterfallId;
    // 广告域的 info，原生请求还会写入宽高
    private String extInfo;
    private BaseAd next;

    /**
     * Walking next() from the head visits the sources in ascending priority order.
     */
    public BaseAd next() {
        return next;
    }

    public void setNext(BaseAd next) {
        this.next = next;
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public JCChannel getJcChannel() {
        return jcChannel;
    }

    public void setJcChannel(JCChannel jcChannel) {
        this.jcChannel = jcChannel;
    }

    public String getWaterfallId() {
        return waterfallId;
    }

    public void setWaterfallId(String waterfallId) {
        this.waterfallId = waterfallId;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }
}
