/*
 * Serves splash requests on the side that owns the ATSplashAd SDK. showSplash parses the JSON
 * request, creates or reuses an ATSplashAd per adid in a static cache and loads it. A successful
 * load starts JCTosdkRemoteSplashActivity, which takes the ad from the same cache and shows it.
 * SDK events go back through RemoteCallbackHandler as codes 51 (shown), 52 (failed) and 101
 * (clicked), each with a JSON body holding the adid. Dismissal finishes the activity. The
 * activity's stop finishes it through a weak reference, and its destroy posts the bare code 16
 * that the main side treats as close. All state is static and shared across adids.
 */
package com.elvoria.platform.libtosdkpro.splash;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.addthree.core.api.ATAdInfo;
import com.addthree.core.api.AdError;
import com.addthree.splashad.api.ATSplashAd;
import com.addthree.splashad.api.ATSplashAdListener;
import com.elvoria.common.aidl.ClientMessage;
import com.elvoria.common.aidl.RemoteCallbackHandler;
import com.elvoria.common.utils.CommonLogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JCTosdkRemoteSplashAdapter {
    /**
     * Cache keyed by adid and read by the activity; this class never removes entries.
     */
    public static final Map<String, ATSplashAd> ATSplashAds = new HashMap<>();
    /**
     * Weak so a finished activity can be collected; get() can then return null.
     */
    private static WeakReference<Activity> mJCTosdkSplashActivity;

    private static final String TAG = JCTosdkRemoteSplashAdapter.class.getSimpleName();

    /**
     * A single static instance, handed to every activity that registers through setSplashActivity.
     */
    private static final ISplashActivityListener mSplashActivityListener = new ISplashActivityListener() {
        @Override
        public void onStop() {
            finish();
        }

        @Override
        public void onDestroy() {
            destroy();
        }
    };

    /**
     * 请求Splash广告，加载成功即展示
     */
    public static void showSplash(Context context, String data) {
        try {
            // A malformed request throws JSONException, caught below, so nothing loads. A missing
            // adid becomes "" through optString, and the ad is cached under "".
            JSONObject jsonObject = new JSONObject(data);
            String adid = jsonObject.optString("adid");
            String serverExtras = jsonObject.optString("serverExtras");
            String localExtras = jsonObject.optString("localExtras");

            Log.i(TAG, "当前进程" + android.os.Process.myPid() + "=>requestSplash => adid:" + adid);
            ATSplashAd splashAd = ATSplashAds.get(adid);
            // A reused ad keeps the listener from its first call. That listener captured adid,
            // serverExtras and localExtras then, so extras from later calls do not reach the activity.
            if (splashAd == null) {
                splashAd = new ATSplashAd(context, adid, new ATSplashAdListener() {

                    // For example, ("4001", "no fill") gives {"adid":..., "errorCode":"4001",
                    // "errorMsg":"no fill"}, while (null, null) gives only the adid key.
                    private JSONObject getMsgJSONObject(String errorCode, String errorMsg) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("adid", adid);
                            if (!TextUtils.isEmpty(errorCode)) {
                                jsonObject.put("errorCode", errorCode);
                            }
                            if (!TextUtils.isEmpty(errorMsg)) {
                                jsonObject.put("errorMsg", errorMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }

                    @Override
                    public void onAdLoaded() {
                        CommonLogUtil.i("JCTosdkRemoteSplashAdapter", "splash onAdLoaded, 跳转Activity...");

                        // Uses the handler's context rather than the context passed to showSplash;
                        // start adds the new-task flag that this needs.
                        JCTosdkRemoteSplashActivity.start(RemoteCallbackHandler.getInstance().getContext(), adid, serverExtras, localExtras);
                    }

                    @Override
                    public void onNoAdError(AdError adError) {
                        CommonLogUtil.i("JCTosdkRemoteSplashAdapter", "splash onNoAdError->" + adError.getPlatformMSG());

                        // 52: show failed
                        RemoteCallbackHandler.getInstance().postMsg(new ClientMessage(52, getMsgJSONObject(adError.getCode(), adError.getPlatformMSG()).toString()));

                    }

                    @Override
                    public void onAdShow(ATAdInfo entity) {
                        CommonLogUtil.i("JCTosdkRemoteSplashAdapter", "splash onAdShow");

                        // 51: shown
                        RemoteCallbackHandler.getInstance().postMsg(new ClientMessage(51, getMsgJSONObject(null, null).toString()));

                    }

                    @Override
                    public void onAdClick(ATAdInfo entity) {
                        CommonLogUtil.i("JCTosdkRemoteSplashAdapter", "splash onAdClick");

                        // 101: clicked
                        RemoteCallbackHandler.getInstance().postMsg(new ClientMessage(101, getMsgJSONObject(null, null).toString()));
                    }

                    @Override
                    public void onAdDismiss(ATAdInfo entity) {
                        CommonLogUtil.i("JCTosdkRemoteSplashAdapter", "splash onAdDismiss");

                        // Finishing the activity leads to its onDestroy, which posts close code 16
                        // through the listener.
                        JCTosdkRemoteSplashActivity.destroySelf();
                    }
                });
            }

            ATSplashAds.put(adid, splashAd);
            // Runs on every request, including for a cached ad, so a reused ad is loaded again
            // with its original listener.
            splashAd.loadAd();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public static void setSplashActivity(JCTosdkRemoteSplashActivity activity) {
        // Replaces any earlier reference, so finish acts only on the newest activity.
        mJCTosdkSplashActivity = new WeakReference<>(activity);
        activity.setSplashListener(mSplashActivityListener);
    }

    interface ISplashActivityListener {
        void onStop();

        void onDestroy();
    }

    protected static void destroy() {
        CommonLogUtil.i(TAG, "JCTosdk Splash Splash onDestory...");

        // 16: splash closed
        RemoteCallbackHandler.getInstance().postWhat(16);
    }

    public static void finish() {
        // Does nothing if no activity was ever registered or if it has already been collected.
        if (mJCTosdkSplashActivity != null && mJCTosdkSplashActivity.get() != null) {
            mJCTosdkSplashActivity.get().finish();
        }
    }
}
