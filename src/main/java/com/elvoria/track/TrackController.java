/*
 * Reads per-platform analytics keys and a channel from the in-app strategy JSON, falling back to
 * manifest values, then starts TalkingData and ThinkingData and sends two start events. Shared
 * static state holds the parsed keys, the channel and the ThinkingAnalyticsSDK instance, which
 * stays null until initThinkingData succeeds. initUmeng is a separate entry point that reads
 * umengkey and channel, so calling it after init lets the strategy values apply. The event methods
 * send each event to MobclickAgent and TCAgent, and to ThinkingData when its instance exists;
 * trackMsLog posts ad statistics through TrackLogLoader, and upReyunEvent forwards through the
 * routed CallbackService.
 */
package com.elvoria.track;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.elvoria.common.framework.SDKContext;
import com.elvoria.common.framework.callback.SDKActivityLifecycleCallbacks;
import com.elvoria.common.net.OnHttpLoaderAdapter;
import com.elvoria.common.utils.CommonDeviceUtil;
import com.elvoria.common.utils.CommonLogUtil;
import com.elvoria.common.utils.CommonUtil;
import com.elvoria.common.utils.Retryer;
import com.elvoria.gameadapter.api.JCADInfo;
import com.elvoria.router.JCRouter;
import com.elvoria.router.service.CallbackService;
import com.elvoria.router.service.UserService;
import com.elvoria.track.adlog.TrackAdLog;
import com.elvoria.track.net.TrackLogLoader;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackController {

    /**
     * Platform keys taken from the strategy's stat array; each stays null when its platform is
     * absent or parsing fails first.
     */
    private static String umengkey;
    private static String talkingkey;
    private static String reyunkey;
    private static String adjustKey;
    private static String thinkingDataKey;
    /**
     * Trimmed stat_channel from the strategy, replaced by the JCUmeng_Channel manifest value when
     * empty; every initializer and the ThinkingData super properties use it.
     */
    private static String channel;

    /**
     * Null until initThinkingData finds a key; every ThinkingData call in the event methods checks
     * it first.
     */
    private static ThinkingAnalyticsSDK thinkingAnalyticsSdk;

    public static void init(Context context) {
        // Runs outside the try, so the ad-log tracker starts whether or not the strategy parses.
        initAdLogTracker();
        // Any exception while reading the strategy, such as unparsable text or a missing stat
        // array reaching stat.length(), is swallowed, so values read before the failure are kept
        // and the rest stay null.
        try {
            // 获取流程上报的stratege
            String strategy = JCRouter.getInstance().getInAppService().getInAppStrategy();
            JSONObject strategyJson = new JSONObject(strategy);
            // optString yields an empty string when stat_channel is missing, which the TextUtils
            // check after the try then treats as absent.
            channel = strategyJson.optString("stat_channel").trim();
            // Expected shape is an object with stat_channel and a stat array of {platform, key}
            // entries; a platform listed twice keeps its later key, and unknown platform names are
            // ignored.
            JSONArray stat = strategyJson.optJSONArray("stat");
            for (int i=0;i<stat.length();i++) {
                JSONObject obj = stat.optJSONObject(i);
                String platform = obj.optString("platform");
                if (platform.equals("umeng")) {
                    umengkey = obj.optString("key").trim();
                }
                if (platform.equals("talkingdata")) {
                    talkingkey = obj.optString("key").trim();
                }
                if (platform.equals("reyun")) {
                    reyunkey = obj.optString("key").trim();
                }
                if (platform.equals("adjust")) {
                    adjustKey = obj.optString("key").trim();
                }
                if (platform.equals("thinkingdata")) {
                    thinkingDataKey = obj.optString("key").trim();
                }
            }

        }catch (Exception e) {

        }
        // Runs after the try, so the manifest fallback also applies when parsing threw before
        // channel was assigned.
        if (TextUtils.isEmpty(channel)) {
            channel = CommonUtil.getManifestParams(context, "JCUmeng_Channel");
        }
        // 初始化talking平台
        initTalking(context, talkingkey, channel);
        // 初始化来源Reyun平台
        initReyun(context, reyunkey, channel);
        // 初始化来源Adjust平台
        initAdjust(context, adjustKey, channel);
        // 初始化ThinkingData平台
        initThinkingData(context, thinkingDataKey, channel);
        // 启动日志
        upStartLog();
    }

    /**
     * Event names carry the counts: a retention of 3 and 12 starts give EVENT_JC_RETENTION_3 and
     * EVENT_JC_START_COUNTS_12, both sent with an empty parameter map. It runs at the end of init,
     * after initThinkingData, so ThinkingData receives them when its key was found.
     */
    private static void upStartLog() {

        int retention = SDKContext.getInstance().getRetentionAll();
        Map<String, String> logs = new HashMap<>();

        upJinChanNormalEvent("EVENT_JC_RETENTION_" + retention, logs);
        upJinChanNormalEvent("EVENT_JC_START_COUNTS_" + SDKContext.getInstance().getStartCounts(), logs);
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    // 初始化AD日志上报tracker
    private static void initAdLogTracker() {
        TrackAdLog.Companion.init();
    }

    // 上报ms广告调用
    public static void trackMsLog(JSONArray advertiseStat, Map<String, Object> extParams) {
        // Identity fields come from SDKContext; the advertiser fields stay empty strings when the
        // user service cannot be reached or throws.
        Context context = SDKContext.getInstance().getContext();
        String appId = SDKContext.getInstance().getAppid();
        String channelId = SDKContext.getInstance().getChannel();
        String subChannel = SDKContext.getInstance().getSubChannel();
        String advertiserId = "";
        String advertiserName = "";
        try {
            UserService userService = JCRouter.getInstance().getUserService();
            advertiserId = userService.getAdvertiserId();
            advertiserName = userService.getAdvertiserName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // advertiseStat is handed over as the log body and extParams as extra fields before the
        // loader is started with type 0.
        TrackLogLoader loader = new TrackLogLoader(context, appId, channelId, subChannel, advertiserId, advertiserName);
        loader.setLogParams(advertiseStat);
        loader.setExtParams(extParams);
        // A response with code 0 is logged as success, any other JSON response at error level. One
        // that does not parse is dropped silently.
        loader.start(0, new OnHttpLoaderAdapter() {
            @Override
            public void onLoadFinish(int type, Object data) {
                String result = data.toString();
                try {
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.optInt("code", -1) == 0) {
                        CommonLogUtil.i("JCExtLog", "JCTrack stat success ==> " + resultJson.toString());
                    } else {
                        CommonLogUtil.e("JCExtLog", "JCTrack stat failure ==> " + resultJson.toString());
                    }
                } catch (JSONException e) {

                }

            }
        });

    }

    // umeng
    public static void initUmeng() {
        // init does not call this method; umengkey is the value parsed by init when present,
        // otherwise JCUmeng_Key from the manifest, and that fallback is stored back into the
        // static field.
        Context context  = SDKContext.getInstance().getContext();
        if (TextUtils.isEmpty(umengkey)) {
            umengkey = CommonUtil.getManifestParams(context, "JCUmeng_Key");
        }
        if (!TextUtils.isEmpty(umengkey)) {
            UMConfigure.setLogEnabled(true);
            UMConfigure.init(context, umengkey, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
            // 选用AUTO页面采集模式
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

           // Every activity resume and pause is forwarded to MobclickAgent, so session tracking
           // needs no hooks in the host activities.
           SDKContext.getInstance().registerActivityLifecycleCallbacks(new SDKActivityLifecycleCallbacks() {
               @Override
               public void onActivityResumed(Activity activity) {
                   super.onActivityResumed(activity);
                   MobclickAgent.onResume(activity);
               }

               @Override
               public void onActivityPaused(Activity activity) {
                   super.onActivityPaused(activity);
                   MobclickAgent.onPause(activity);
               }
           });
        }
    }

    // 初始化来源talking平台
    private static void initTalking(Context context, String talkingkey, String channel) {
        // The parameter shadows the static talkingkey, so the JCTalking_AppKey fallback is used
        // for this init only and the static field keeps whatever init parsed.
        if (TextUtils.isEmpty(talkingkey)) {
            talkingkey = CommonUtil.getManifestParams(context, "JCTalking_AppKey");
        }
        if (!TextUtils.isEmpty(talkingkey)) {
            // 关闭Log
            TCAgent.LOG_ON = false;
            TCAgent.init(context, talkingkey, channel);
            TCAgent.setReportUncaughtExceptions(true);
        }
    }

    // Reyun平台
    private static void initReyun(Context context, String reyunkey, String channel) {
    }

    // Adjust平台
    private static void initAdjust(Context context, String adjustKey, String channel) {
    }


    /**
     * Returns without creating the ThinkingData instance when neither the strategy nor
     * JCThinkingData_Key supplies a key, which leaves every later ThinkingData call skipped. As in
     * initTalking, the fallback key lives only in the parameter.
     */
    private static void initThinkingData(Context context, String thinkingDataKey, String channel) {
        if (TextUtils.isEmpty(thinkingDataKey)) {
            thinkingDataKey = CommonUtil.getManifestParams(context, "JCThinkingData_Key");
        }
        if (TextUtils.isEmpty(thinkingDataKey)) {
            return;
        }
        // TDConfig is bound to the key and a fixed server URL, and NORMAL mode is set before
        // sharedInstance builds the SDK from it.
        TDConfig config = TDConfig.getInstance(context, thinkingDataKey, "http://203.0.113.10");
        config.setMode(TDConfig.ModeEnum.NORMAL);
        thinkingAnalyticsSdk = ThinkingAnalyticsSDK.sharedInstance(config);
        // channel and the SDK version become super properties, attached to every event this
        // instance tracks afterwards.
        JSONObject superProperties = new JSONObject();
        try {
            superProperties.put("channel", channel);
            superProperties.put("jc_sdk_version", "2.2.0");
            thinkingAnalyticsSdk.setSuperProperties(superProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Identification runs last, after the super properties, and reuses the same channel.
        setThinkingDataUserId(channel);
    }

    /**
     * Identifies the device, turns on auto-tracking, then starts a Retryer chain that waits for
     * the user id and afterwards the plan id before adding them to ThinkingData.
     */
    private static void setThinkingDataUserId(String channel) {
        String deviceId = CommonDeviceUtil.getDeviceId(SDKContext.getInstance().getContext());
        // When CommonDeviceUtil yields no id, identify gets ThinkingData's own device id instead.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = thinkingAnalyticsSdk.getDeviceId();
        }
        thinkingAnalyticsSdk.identify(deviceId);

        setThinkingDataAutoTrack();

        // 设置plan_id
        Retryer planIdRetryer = new Retryer();
        planIdRetryer.setRetryCallback(() -> {
            boolean result = false;
            try {
                String planId = JCRouter.getInstance().getUserService().getUserPlanId();
                // The callback returns true while the plan id is empty, and false once it is set
                // or when the lookup throws.
                result = TextUtils.isEmpty(planId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }).setAfterRetryerTask(() -> {
            // plan_id goes both into super properties for later events and into the user profile
            // through user_setOnce.
            JSONObject superProperties = new JSONObject();
            try {
                String planId = JCRouter.getInstance().getUserService().getUserPlanId();
                superProperties.put("plan_id", planId);
                thinkingAnalyticsSdk.setSuperProperties(superProperties);
                thinkingAnalyticsSdk.user_setOnce(superProperties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).setRetryCounts(5)
                .setDelayTime(1000);

        new Retryer().setRetryCallback(() -> {
            boolean result = false;
            try {
                String userId = JCRouter.getInstance().getUserService().getUserId();
                // Same rule as the plan-id callback: true only while getUserId returns an empty
                // value.
                result = TextUtils.isEmpty(userId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }).setAfterRetryerTask(() -> {
            try {
                String userId = JCRouter.getInstance().getUserService().getUserId();
                // login ties later events to the user id, and the super properties repeat the
                // channel together with user_id.
                thinkingAnalyticsSdk.login(userId);
                // 设置channel
                JSONObject superProperties = new JSONObject();
                superProperties.put("channel", channel);
                superProperties.put("user_id", userId);
                thinkingAnalyticsSdk.setSuperProperties(superProperties);
                thinkingAnalyticsSdk.user_setOnce(superProperties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).timeout(() -> {
            // 设置channel
            try {
                // The timeout task registers only the channel, with no user_id and no login.
                JSONObject superProperties = new JSONObject();
                superProperties.put("channel", channel);
                thinkingAnalyticsSdk.setSuperProperties(superProperties);
                thinkingAnalyticsSdk.user_setOnce(superProperties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }).setRetryCounts(5)
                .setDelayTime(1000)
                .setNextRetryer(planIdRetryer)
                .start();
    }

    /**
     * Enables six automatic event types on the shared instance: install, start, end, screen view,
     * click and crash.
     */
    private static void setThinkingDataAutoTrack() {
        List<ThinkingAnalyticsSDK.AutoTrackEventType> autoTrackEventList = new ArrayList<>();
        autoTrackEventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        autoTrackEventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        autoTrackEventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        autoTrackEventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
        autoTrackEventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
        autoTrackEventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);

        thinkingAnalyticsSdk.enableAutoTrack(autoTrackEventList);

    }

    /**
     * Builds the two strings sent with every ad event. With area a1 and channel csj, code becomes
     * AreaId【a1】; ADChannel【csj】; and msg starts with that same text, followed by the source ad
     * id, the JC code and message, and the channel's own code and message.
     */
    private static Map<String, String> getJcADBaseParams(JCADInfo jcadInfo) {
        Map<String, String> params = new HashMap<>();
        // area_id;adChannel;adid;code;msg;adChannelCode;adChannelMsg;
        String codeLog = String.format("AreaId【%s】; ADChannel【%s】;", jcadInfo.getAreaId(), jcadInfo.getAdChannel());
        String msgLog = String.format(codeLog + "Adid【%s】; JCCode【%s】; JCMsg【%s】; ChannelCode【%s】; ChannelMsg【%s】;",
                                        jcadInfo.getSourceAdid(),
                                        jcadInfo.getCode(),
                                        jcadInfo.getMsg(),
                                        jcadInfo.getAdChannelCode(),
                                        jcadInfo.getAdChannelMsg());

        params.put("code", codeLog);
        params.put("msg", msgLog);
        return params;
    }

    /**
     * Widens the value type to Object for TCAgent.onEvent; entries are copied one to one.
     */
    private static Map<String, Object> getTalkingMap(Map<String, String> params) {
        Map<String, Object> talkingObjMap = new HashMap<>();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            talkingObjMap.put(next.getKey(), next.getValue());
        }
        return talkingObjMap;
    }

    /**
     * Converts the same parameters into a JSONObject for ThinkingData's track; a JSONException
     * stops the copy and the entries added so far are returned.
     */
    private static JSONObject getThinkingData(Map<String, String> params) {
        JSONObject thinkingData = new JSONObject();
        try {
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                thinkingData.put(next.getKey(), next.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return thinkingData;
    }


    // 上报JC广告事件
    public static void upJinChanADEvent(String event, JCADInfo jcadInfo) {
        // Each ad event goes to MobclickAgent with the String map, to TCAgent with an empty label
        // and the Object copy, and to ThinkingData only when initThinkingData created the
        // instance.
        Context context = SDKContext.getInstance().getContext();
        Map<String, String> params = getJcADBaseParams(jcadInfo);
        // umeng上
        MobclickAgent.onEvent(context, event, params);
        // talking上
        TCAgent.onEvent(context, event, "", getTalkingMap(params));
        if (thinkingAnalyticsSdk != null) {
            thinkingAnalyticsSdk.track(event, getThinkingData(params));
        }
    }

    // 上报JC普通事件
    public static void upJinChanNormalEvent(String event, Map<String, String> params) {
        // Same fan-out as upJinChanADEvent but with caller-supplied parameters; upStartLog passes
        // an empty map here.
        Context context = SDKContext.getInstance().getContext();
        MobclickAgent.onEvent(context, event, params);
        // talking上
        TCAgent.onEvent(context, event, "", getTalkingMap(params));
        if (thinkingAnalyticsSdk != null) {
            thinkingAnalyticsSdk.track(event, getThinkingData(params));
        }
    }

    // 上报reyun广告事件
    public static void upReyunEvent(String event, String sourceAdid) {
        // Builds a fixed-shape report with the event name, the ad id, adPlatform always csj and
        // fill always 1; a failure to reach the CallbackService is printed and the event is
        // dropped.
        try {
            CallbackService callbackService = JCRouter.getInstance().getCallbackService();
            Map<String, String> reyunParams = new HashMap<>();
            reyunParams.put("eventName", event);
            reyunParams.put("adPlatform", "csj");
            reyunParams.put("adId", sourceAdid);
            reyunParams.put("fill", "1");
            callbackService.eventReport(reyunParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
