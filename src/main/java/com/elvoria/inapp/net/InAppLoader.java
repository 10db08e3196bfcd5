package com.elvoria.inapp.net;

import android.content.Context;

/**
 * Loads the app strategy (area ids, strong ad switches and pacing, log level, stat keys): the same
 * request as OtherStrategyLoader, at another address.
 */
public class InAppLoader extends OtherStrategyLoader {
    public InAppLoader(Context context, String appId, String appKey) {
        super(context, appId, appKey);
    }

    @Override
    protected String onPrepareURL() {
        return "https://api.strategy.example/v4/scheme/appstrategy";
    }
}
