// Stand-in for ThinkingData's TDConfig (cn.thinkingdata.android): keeps the project's settings; nothing is sent to
// the server address it is given.
package cn.thinkingdata.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class TDConfig {
    public enum ModeEnum {
        NORMAL
    }

    private static final Map<String, TDConfig> instances = new HashMap<>();

    public final Context context;
    public final String appId;
    public final String serverUrl;
    public volatile ModeEnum mode = ModeEnum.NORMAL;

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context;
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    /** One config per app id, as the SDK keeps it. */
    public static synchronized TDConfig getInstance(Context context, String appId, String serverUrl) {
        TDConfig config = instances.get(appId);
        if (config == null) {
            config = new TDConfig(context, appId, serverUrl);
            instances.put(appId, config);
        }
        return config;
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }
}
