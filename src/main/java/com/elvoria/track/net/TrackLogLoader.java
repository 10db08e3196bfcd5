/*
 * Supplies the request parameters for one batch of behavior logs on top of MsgHttpLoader, which
 * calls the overridden hooks. The constructor fixes the sub-channel and advertiser values, the two
 * setters supply the batch and any extra keys, and reqParamEx merges them all into one map.
 */
package com.elvoria.track.net;

import android.content.Context;

import com.elvoria.common.net.MsgHttpLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 上报行为日志：条目 [{key, ts, value}] 放在 logs 下，连同子渠道、广告主；ext 参数（如 ext3）平铺在请求里
 */
public class TrackLogLoader extends MsgHttpLoader {
    private final String subChannel;
    private final String advertiserId;
    private final String advertiserName;
    /**
     * Read by reqParamEx, so both setters must run before that. If setLogParams is never called,
     * logs maps to null; if setExtParams is never called, no extra keys are added.
     */
    private JSONArray logParams;
    private Map<String, Object> extParams;

    public TrackLogLoader(Context context, String appId, String channelId, String subChannel, String advertiserId, String advertiserName) {
        super(context, appId, channelId);
        this.subChannel = subChannel;
        this.advertiserId = advertiserId;
        this.advertiserName = advertiserName;
    }

    public void setLogParams(JSONArray logParams) {
        this.logParams = logParams;
    }

    public void setExtParams(Map<String, Object> extParams) {
        this.extParams = extParams;
    }

    @Override
    protected String getApiVersion() {
        return "1.0";
    }

    @Override
    protected int onPrepareType() {
        return 1;
    }

    @Override
    protected String onPrepareURL() {
        return "https://api.strategy.example/v4/scheme/tracklog";
    }

    @Override
    protected Map<String, Object> reqParamEx() {
        Map<String, Object> params = new HashMap<>();
        params.put("sub_channel", subChannel);
        params.put("advertiser_id", advertiserId);
        params.put("advertiser_name", advertiserName);
        params.put("logs", logParams);
        if (extParams != null) {
            // Extra keys are added last, so one that matches a fixed key wins. For example, {logs:
            // x} would replace the batch, while {ext3: y} only adds a field.
            params.putAll(extParams);
        }
        return params;
    }
}
