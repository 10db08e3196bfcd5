/*
 * Loads native ads for a remote process and renders them into containers looked up by areaId,
 * reporting each outcome back as a numbered ClientMessage through RemoteCallbackHandler.
 * requestNativeAd parses a JSON request, keeps one ATNative per adid in a static map, records the
 * pixel size under the areaId and the areaId under the adid, then starts a load.
 * renderExpressNative is meant to follow a successful load: it looks up the container and size
 * stored for the areaId and the ATNative for the adid. It then moves to the main thread, where
 * handleATNative binds event listeners and attaches a newly rendered ATNativeAdView.
 * getMsgJSONObject builds every message body.
 */
package com.elvoria.platform.libtosdkpro.expressnative;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.addthree.core.api.ATAdInfo;
import com.addthree.core.api.AdError;
import com.addthree.nativead.api.ATNative;
import com.addthree.nativead.api.ATNativeAdView;
import com.addthree.nativead.api.ATNativeEventListener;
import com.addthree.nativead.api.ATNativeNetworkListener;
import com.addthree.nativead.api.NativeAd;
import com.elvoria.common.aidl.ClientMessage;
import com.elvoria.common.aidl.RemoteCallbackHandler;
import com.elvoria.common.aidl.RemoteNativeViewSaver;
import com.elvoria.common.task.SDKTask;
import com.elvoria.common.utils.CommonLogUtil;
import com.elvoria.common.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 用于请求广告
 */
public class JCTosdkRemoteNativeAdapter {
    /**
     * One ATNative per adid. Its load listener is bound when it is created and reports the areaId
     * of the latest request for that adid, kept in AreaIds.
     */
    private static final Map<String, ATNative> ATNatives = new HashMap<>();
    /**
     * Written only in the else branch below, just before makeAdRequest, so the entry for a request
     * exists before that request's load callback reads it.
     */
    private static final Map<String, String> AreaIds = new HashMap<>();

    /**
     * 请求原生广告
     * @param context
     * @param json  {"adid":"YOUR_AD_ID",     "areaId":"12345",   "width":300,   "height":300}
     */
    public static void requestNativeAd(Context context, String json){
        try {
            // Malformed JSON throws here and the method only prints the stack trace, so no failure
            // message is posted for it.
            JSONObject jsonObject = new JSONObject(json);
            final String adid = jsonObject.optString("adid");
            String areaId = jsonObject.optString("areaId");
            // Sizes arrive in dp and are converted to pixels; optInt returns 0 for a missing or
            // non-numeric key, so a request without "height" passes 0 into the conversion.
            int width = CommonUtil.dip2px(context, jsonObject.optInt("width"));
            int height = CommonUtil.dip2px(context, jsonObject.optInt("height"));

            // A non-positive pixel size is posted with code 48, the same code as
            // onNativeAdLoadFail, carrying error code 100002, and nothing is created or requested.
            if(width<=0||height<=0){
                RemoteCallbackHandler.getInstance().postMsg(
                        new ClientMessage(
                                48,
                                getMsgJSONObject(adid, "100002", "tosdk native size error").toString()));
                return;
            }

            ATNative atNative = ATNatives.get(adid);
            // First request for this adid builds the ATNative with a load listener that captures
            // the adid, posting 41 with the areaId added on success and 48 with the AdError code
            // and platform message on failure.
            if (atNative == null) {
                ATNativeNetworkListener atNativeNetworkListener = new ATNativeNetworkListener() {
                    @Override
                    public void onNativeAdLoaded() {
                        try {
                            JSONObject obj = getMsgJSONObject(adid, null, null);
                            obj.put("areaId", AreaIds.get(adid));
                            RemoteCallbackHandler.getInstance().postMsg(new ClientMessage(41, obj.toString()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNativeAdLoadFail(AdError adError) {
                        RemoteCallbackHandler.getInstance().postMsg(new ClientMessage(48, getMsgJSONObject(adid, adError.getCode(), adError.getPlatformMSG()).toString()));
                    }
                };
                atNative = new ATNative(context, adid, atNativeNetworkListener);
                ATNatives.put(adid, atNative);
                // The recursive call finds the new map entry and takes the else branch, so one
                // code path sets the size and areaId and starts the load for both first and later
                // requests.
                requestNativeAd(context, json);
            } else {
                // A fresh map is set on every request, carrying this request's pixel size under
                // key_width and key_height.
                Map<String, Object> localExtra = new HashMap<>();
                localExtra.put("key_width", width);
                localExtra.put("key_height", height);
                atNative.setLocalExtra(localExtra);
                // Stored by areaId so renderExpressNative can later size the ad for the same
                // container, which means this must run before rendering that areaId.
                RemoteNativeViewSaver.setRemoteNativeSizeMap(areaId, new Integer[]{width, height});
                AreaIds.put(adid, areaId);
                // The result arrives through the listener bound at creation, not through this
                // call.
                atNative.makeAdRequest();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载原生广告
     * @param json   {"adid":"YOUR_AD_ID",    "areaId":"12345"}
     */
    public static void renderExpressNative(String json) {
        // Each missing piece (container, ATNative, or later the loaded NativeAd) is posted as code
        // 50 instead of rendering.
        try {
            JSONObject jsonObject = new JSONObject(json);
            final String areaId = jsonObject.optString("areaId");
            final String adid = jsonObject.optString("adid");

            // A missing container for the areaId stops rendering with error code 10001.
            final ViewGroup nativeParent = RemoteNativeViewSaver.getRemoteNativeContent(areaId);
            if (nativeParent == null) {
                RemoteCallbackHandler.getInstance().postMsg(
                        new ClientMessage(
                                50,
                                getMsgJSONObject(adid, "10001", "Topon NativeParent is null.").toString()));
                return;
            }
            // Pixel size stored by requestNativeAd for this areaId; index 0 is width and index 1
            // is height, the order in which it was stored.
            Integer[] remoteNativeSize = RemoteNativeViewSaver.getRemoteNativeSize(areaId);
            final int width = remoteNativeSize[0];
            final int height = remoteNativeSize[1];

            final ATNative atNative = ATNatives.get(adid);
            if (atNative == null) {
                RemoteCallbackHandler.getInstance().postMsg(
                        new ClientMessage(
                                50,
                                getMsgJSONObject(adid, "10001", "Topon ATNative is null.").toString()));
                return;
            }
            // Views are created and attached inside the Runnable because Android views may only be
            // touched on the main thread; the context used is RemoteCallbackHandler's, not one
            // passed by the caller.
            SDKTask.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    handleATNative(
                            RemoteCallbackHandler.getInstance().getContext(),
                            adid,
                            atNative,
                            nativeParent,
                            areaId,
                            width,
                            height);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread; a null ad from getNativeAd is posted as code 50 with error code
     * 10002 and nothing is rendered.
     */
    private static void handleATNative(final Context context, final String adid, ATNative atNative, final ViewGroup nativeParent, final String areaId, final int width, final int height) {
        final NativeAd nativeAd = atNative.getNativeAd();
        if (nativeAd == null) {
            RemoteCallbackHandler.getInstance().postMsg(
                    new ClientMessage(
                            50,
                            getMsgJSONObject(adid, "10002", "Topon NativeAd is null.").toString()));
            return;
        }
        // Impression is posted as 49 with areaId and the pixel size added, click as 53, and video
        // start, end and progress as 54, 55 and 56, each keyed by adid.
        nativeAd.setNativeEventListener(new ATNativeEventListener() {
            @Override
            public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo adInfo) {
                CommonLogUtil.i("JCExtra:", "onAdImpressed==>" + adid);
                JSONObject jsonObject = getMsgJSONObject(adid, null, null);
                // If a put fails, the message is still posted with whatever keys were added before
                // the failure.
                try {
                    jsonObject.put("areaId", areaId);
                    jsonObject.put("width", width);
                    jsonObject.put("height", height);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RemoteCallbackHandler.getInstance().postMsg(
                        new ClientMessage(
                                49,
                                jsonObject.toString()));
            }

            @Override
            public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo adInfo) {
                CommonLogUtil.i("JCExtra:", "onAdClicked");
                RemoteCallbackHandler.getInstance().postMsg(
                        new ClientMessage(
                                53,
                                getMsgJSONObject(adid, null, null).toString()));
            }

            @Override
            public void onAdVideoStart(ATNativeAdView atNativeAdView) {
                CommonLogUtil.i("JCExtra:", "onAdVideoStart");
                RemoteCallbackHandler.getInstance().postMsg(
                        new ClientMessage(
                                54,
                                getMsgJSONObject(adid, null, null).toString()));
            }

            @Override
            public void onAdVideoEnd(ATNativeAdView atNativeAdView) {
                CommonLogUtil.i("JCExtra:", "onAdVideoEnd");
                RemoteCallbackHandler.getInstance().postMsg(
                        new ClientMessage(
                                55,
                                getMsgJSONObject(adid, null, null).toString()));
            }

            @Override
            public void onAdVideoProgress(ATNativeAdView atNativeAdView, int progress) {
                CommonLogUtil.i("JCExtra:", "onAdVideoProgress");
                // Posted on every progress callback without the progress value itself.
                RemoteCallbackHandler.getInstance().postMsg(
                        new ClientMessage(
                                56,
                                getMsgJSONObject(adid, null, null).toString()));
            }
        });

        // Each render uses a new ATNativeAdView and a new JCTosdkRemoteNativeRender, so no
        // renderer state carries over between ads.
        ATNativeAdView atNativeAdView = new ATNativeAdView(context);
        removeViewFromParent(atNativeAdView);
        nativeAd.renderAdView(atNativeAdView, new JCTosdkRemoteNativeRender());
        nativeAd.prepare(atNativeAdView);

        // Clearing the container first leaves only this ad's view in it, replacing any ad rendered
        // there earlier for the same areaId.
        nativeParent.removeAllViews();
        nativeParent.addView(atNativeAdView);
    }

    /**
     * Builds {"adid": adid} and adds errorCode and errorMsg only when non-empty; for example
     * ("a1", "10001", "Topon ATNative is null.") gives all three keys, while ("a1", null, null)
     * gives only adid, and on JSONException the partly built object is returned.
     */
    private static JSONObject getMsgJSONObject(String adid, String code, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adid", adid);
            if (!TextUtils.isEmpty(code)) {
                jsonObject.put("errorCode", code);
            }
            if (!TextUtils.isEmpty(msg)) {
                jsonObject.put("errorMsg", msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * A View can have only one parent and ViewGroup.addView throws if the child already has one,
     * so this detaches it first; a view with no parent is left as it is.
     */
    private static void removeViewFromParent(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
