/*
 * Parses the ad configuration JSON once, in the constructor, into three maps: channel init
 * parameters, each area's ad_type, and the head of each area's linked waterfall. Later lookups
 * only read these maps. Parsing calls ADContext.getWaterfallId for every area, so ADContext must
 * be usable when an ADConfig is built.
 */
package com.elvoria.framework.control;

import com.elvoria.base.api.JCChannel;
import com.elvoria.common.utils.CommonLogUtil;
import com.elvoria.framework.ADContext;
import com.elvoria.framework.bean.BaseAd;
import com.elvoria.framework.bean.NativeAd;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告配置（格式见 ADContext.TEST_ADCONFIG）："init" 下是各渠道的初始化参数；其余每个 key 是一个广告域，
 * 含 "ad_type"、"info" 和若干广告源（key 为广告源id，值含 ad_channel、priority、status）。
 * 每个广告域的广告源按 priority 升序串成瀑布流，只取 status 为 1 的。
 */
public class ADConfig {
    private static final String TAG = "JCExtLog";

    public static final String TYPE_INTER = "interstitial";
    public static final String TYPE_REWARD_VIDEO = "reward_video";
    public static final String TYPE_BANNER = "banner";
    public static final String TYPE_NATIVE = "native";
    public static final String TYPE_SPLASH = "splash";

    /**
     * Linked maps keep keys in the order they were read, so init channels and area ids come back
     * in that order.
     */
    private final Map<JCChannel, String> mInitParams = new LinkedHashMap<>();
    private final Map<String, String> mAreaTypes = new LinkedHashMap<>();
    /**
     * Only areas with at least one usable source get an entry here, while mAreaTypes also records
     * areas with none.
     */
    private final Map<String, BaseAd> mAreaAds = new HashMap<>();

    public ADConfig(String json) {
        // Only the JSONObject constructor can throw here, because the opt getters return null or
        // defaults. Malformed JSON leaves all maps empty, and keys whose value is not an object
        // are skipped.
        try {
            JSONObject config = new JSONObject(json);
            Iterator<String> keys = config.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject value = config.optJSONObject(key);
                if (value == null) {
                    continue;
                }
                if ("init".equals(key)) {
                    Iterator<String> names = value.keys();
                    while (names.hasNext()) {
                        String name = names.next();
                        JCChannel channel = JCChannel.getChannelByName(name);
                        // Init entries with an unrecognized channel name or a value that is not an
                        // object are dropped.
                        if (channel != null && value.optJSONObject(name) != null) {
                            mInitParams.put(channel, value.optJSONObject(name).toString());
                        }
                    }
                } else {
                    parseArea(key, value);
                }
            }
        } catch (JSONException e) {
            CommonLogUtil.e(TAG, "ad config parse failure: " + e.getMessage());
        }
    }

    private void parseArea(String areaId, JSONObject area) {
        String adType = area.optString("ad_type");
        JSONObject info = area.optJSONObject("info");
        List<String> adids = new ArrayList<>();
        Iterator<String> keys = area.keys();
        while (keys.hasNext()) {
            String adid = keys.next();
            JSONObject source = area.optJSONObject(adid);
            // ad_type is a string, so optJSONObject returns null for it and it is skipped along
            // with other non-object keys; any status other than 1 is skipped too.
            if ("info".equals(adid) || source == null || source.optInt("status") != 1) {
                continue;
            }
            if (JCChannel.getChannelByName(source.optString("ad_channel")) == null) {
                CommonLogUtil.e(TAG, "ad config: unknown channel " + source.optString("ad_channel") + " of " + adid);
                continue;
            }
            adids.add(adid);
        }
        // 稳定排序，priority 相同时保持配置里的顺序
        adids.sort(Comparator.comparingInt(adid -> area.optJSONObject(adid).optInt("priority")));

        // One waterfall id and one extInfo string are shared by every source of the area.
        String waterfallId = ADContext.getInstance().getWaterfallId(areaId);
        String extInfo = info == null ? "{}" : info.toString();
        BaseAd head = null;
        BaseAd last = null;
        for (String adid : adids) {
            BaseAd ad = TYPE_NATIVE.equals(adType) ? new NativeAd() : new BaseAd();
            ad.setAdid(adid);
            ad.setJcChannel(JCChannel.getChannelByName(area.optJSONObject(adid).optString("ad_channel")));
            ad.setWaterfallId(waterfallId);
            ad.setExtInfo(extInfo);
            if (last == null) {
                head = ad;
            } else {
                last.setNext(ad);
            }
            last = ad;
        }
        // Recorded even when no source survived filtering, so getAreaIds lists the area while the
        // waterfall lookup returns null; a missing ad_type is stored as an empty string.
        mAreaTypes.put(areaId, adType);
        if (head != null) {
            mAreaAds.put(areaId, head);
        }
    }

    /**
     * 初始化块里列出的渠道。
     */
    public List<JCChannel> getInitChannels() {
        return new ArrayList<>(mInitParams.keySet());
    }

    public String getInitParams(JCChannel channel) {
        String params = mInitParams.get(channel);
        // A channel with no init parameters gets empty JSON object text rather than null.
        return params == null ? "{}" : params;
    }

    /**
     * 该类型的所有广告域id。
     */
    public List<String> getAreaIds(String adType) {
        List<String> areaIds = new ArrayList<>();
        for (Map.Entry<String, String> entry : mAreaTypes.entrySet()) {
            if (entry.getValue().equals(adType)) {
                areaIds.add(entry.getKey());
            }
        }
        return areaIds;
    }

    /**
     * 广告域瀑布流的第一级；广告域不存在、类型不符或没有可用广告源时为 null。
     */
    public BaseAd getADByAreaIdWithPriority(String areaId, String adType) {
        // An unknown area gives null, because its stored type is null and cannot equal adType.
        return adType.equals(mAreaTypes.get(areaId)) ? mAreaAds.get(areaId) : null;
    }

    public NativeAd getNativeAdByAreaIdWithPriority(String areaId) {
        // The cast holds because parseArea builds NativeAd nodes for native areas.
        return (NativeAd) getADByAreaIdWithPriority(areaId, TYPE_NATIVE);
    }
}
