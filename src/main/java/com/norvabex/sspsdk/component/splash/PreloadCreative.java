package com.norvabex.sspsdk.component.splash;

import com.norvabex.sspsdk.ssp.ad.TrackingEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 开屏预加载结果: one entry per creative (key: url, value: renderType, start and end time in s).
 */
public class PreloadCreative {
    public final List<TrackingEntry> creatives = new ArrayList<>();
}
