// Stand-in for ThinkingData's TDConfig (cn.thinkingdata.android): one config per app id; nothing is sent to the
// server address it is given.
package cn.thinkingdata.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class TDConfig {
    public enum ModeEnum {
        NORMAL
    }

    private static final Map<String, TDConfig> instances = new HashMap<>();

    public final String appId;

    private TDConfig(String appId) {
        this.appId = appId;
    }

    /** One config per app id, as the SDK keeps it. */
    public static synchronized TDConfig getInstance(Context context, String appId, String serverUrl) {
        TDConfig config = instances.get(appId);
        if (config == null) {
            config = new TDConfig(appId);
            instances.put(appId, config);
        }
        return config;
    }

    public void setMode(ModeEnum mode) {
    }
}
