/*
 * Base for native ad area managers: subclasses implement loading, rendering and lifecycle. This
 * class holds the area id, the game's listener, the ad config read once at construction, and
 * helpers that log, build ad info and report events through the router's track service.
 */
package com.elvoria.framework.core.plugin;

import android.view.ViewGroup;

import com.elvoria.common.utils.CommonLogUtil;
import com.elvoria.framework.ADContext;
import com.elvoria.framework.control.ADConfig;
import com.elvoria.gameadapter.api.JCADInfo;
import com.elvoria.gameadapter.listener.JCNativeListener;
import com.elvoria.router.JCRouter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 原生广告域的管理器基类：广告配置、游戏的监听、行为上报的序号，以及日志和事件上报。
 */
public abstract class AbstractNativePluginAdapter {
    private static final String TAG = "JCExtLog";

    protected final String mAreaId;
    protected final ADConfig mADConfig;
    protected final JCNativeListener mNativeAdListener;
    // 行为上报的序号，key为广告源id（可能为 null）
    protected final Map<String, Integer> adSeqNoMap = Collections.synchronizedMap(new HashMap<>());

    public AbstractNativePluginAdapter(String areaId, JCNativeListener listener) {
        mAreaId = areaId;
        mNativeAdListener = listener;
        // Read once here, so a config that ADContext holds later is not seen by this instance.
        mADConfig = ADContext.getInstance().getAdConfig();
    }

    protected void logAction(String action, String areaId, String adid, String channelName, String code, String msg) {
        // A null areaId falls back to this manager's own area id.
        CommonLogUtil.i(TAG, action + " AreaId【" + (areaId == null ? mAreaId : areaId) + "】; ADChannel【" + channelName
                + "】; Adid【" + adid + "】; Code【" + code + "】; Msg【" + msg + "】");
    }

    protected JCADInfo structureADInfo(String code, String msg, String channelName, String adid, String channelCode, String channelMsg) {
        // The area id always comes from this manager; the other arguments go to JCADInfo in a
        // different order than this method takes them.
        return new JCADInfo(mAreaId, channelName, adid, code, msg, channelCode, channelMsg);
    }

    protected void reportADEvent(String eventName, JCADInfo info) {
        // Any exception from the track service is logged and swallowed, so a reporting failure
        // does not reach the ad flow.
        try {
            JCRouter.getInstance().getTrackService().upADEvent(eventName, info);
        } catch (Exception e) {
            CommonLogUtil.e(TAG, "report " + eventName + " failure: " + e);
        }
    }

    public abstract void loadFixedSizeNativeAd(int width, int height);

    public abstract void render();

    public abstract void renderExpress(ViewGroup viewGroup);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void show(int x, int y);

    public abstract boolean isReady();

    public abstract void destroy();

    public abstract void destroyNative();
}
