package com.elvoria.framework.core.net;

import android.content.Context;

import com.elvoria.common.net.MsgHttpLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Loads the ad config at API version 1.0. The waterfall ids kept per area go along, so the
 * backend can tell which waterfall each area last ran.
 */
public class ADConfigLoader extends MsgHttpLoader {
    private final Map<String, String> mWaterfallIds;

    public ADConfigLoader(Context context, String appId, String channel, Map<String, String> waterfallIds) {
        super(context, appId, channel);
        mWaterfallIds = waterfallIds;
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
        return "https://api.strategy.example/v4/scheme/adconfig";
    }

    @Override
    protected Map<String, Object> reqParamEx() {
        Map<String, Object> params = new HashMap<>();
        params.put("waterfall_ids", new JSONObject(mWaterfallIds));
        return params;
    }
}
