package com.elvoria.inapp.net;

import android.content.Context;

import com.elvoria.common.net.MsgHttpLoader;

import java.util.Map;

import org.json.JSONObject;

/**
 * Loads the app strategy (area ids, strong ad switches and pacing, log level, stat keys) at API
 * version 1.0. Like OtherStrategyLoader it adds no extra request parameters.
 */
public class InAppLoader extends MsgHttpLoader {
    public InAppLoader(Context context, String appId, String appKey) {
        super(context, appId, appKey);
    }

    @Override
    protected JSONObject getBaseInfoObject() {
        return super.getBaseInfoObject();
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
        return "https://api.strategy.example/v4/scheme/appstrategy";
    }

    @Override
    protected Map<String, Object> reqParamEx() {
        return null;
    }
}
