/*
 * Loads and shows interstitials with the ad SDK and reports each event as a ClientMessage through
 * RemoteCallbackHandler, keyed by adid. requestInterAd keeps one ATInterstitial per adid in a
 * static map, binds its listener on creation, and calls load on every call. show displays the
 * stored interstitial in the given Activity, or posts failure code 40 if none was ever created.
 * The single static mListener receives onClose from the close callback or from the missing-ad
 * path, and each show call replaces it.
 */
package com.elvoria.platform.libtosdkpro.inter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.addthree.core.api.ATAdInfo;
import com.addthree.core.api.AdError;
import com.addthree.interstitial.api.ATInterstitial;
import com.addthree.interstitial.api.ATInterstitialListener;
import com.elvoria.common.aidl.ClientMessage;
import com.elvoria.common.aidl.RemoteCallbackHandler;
import com.elvoria.common.utils.CommonLogUtil;
import com.elvoria.platform.libtosdkpro.JCTosdkProAdHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 用于请求广告
 */
public class JCTosdkRemoteInterAdapter {
    /**
     * One ATInterstitial per adid, never removed here; show looks ads up in this map.
     */
    private static final Map<String, ATInterstitial> ATInterAds = new HashMap<>();
    /**
     * The context of the latest load call per adid, held until that load's result is known.
     */
    private static final Map<String, Context> LoadContexts = new HashMap<>();
    /**
     * Set by every show call and used for every close, whichever adid closed, so the latest show's
     * listener is the one told.
     */
    private static JCTosdkProInterListener mListener;

    /**
     * 请求插屏广告
     * @param context
     * @param adid
     */
    public static void requestInterAd(final Context context, final String adid) {
        // The listener is created only once and captures this first call's adid. Later loads for
        // the adid reuse it; the context of each call is looked up in LoadContexts.
        LoadContexts.put(adid, context);
        ATInterstitial atInterstitial = ATInterAds.get(adid);
        if (atInterstitial == null) {
            atInterstitial = new ATInterstitial(context, adid);
            ATInterAds.put(adid, atInterstitial);
            atInterstitial.setAdListener(new ATInterstitialListener() {
                // Same body shape as the native adapter's helper: adid always, errorCode and
                // errorMsg only when non-empty.
                private JSONObject getMsgJSONObject(String code, String msg) {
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

                @Override
                public void onInterstitialAdLoaded() {
                    CommonLogUtil.i(JCTosdkProAdHelper.TAG, "tosdk ad inter request success.");
                    // Removing the entry means only the first result after a load finds its
                    // context; if that load was started from an Activity, the Activity is finished
                    // before success (20) is posted.
                    Context loadContext = LoadContexts.remove(adid);
                    if (loadContext instanceof Activity) {
                        ((Activity) loadContext).finish();
                    }
                    RemoteCallbackHandler.getInstance().postMsg(new ClientMessage(20, getMsgJSONObject(null, null).toString()));
                }

                @Override
                public void onInterstitialAdLoadFail(AdError adError) {
                    CommonLogUtil.e(JCTosdkProAdHelper.TAG, "tosdk ad inter request failure." + "【" + "ATErrCode: " + adError.getCode() + "=>" + "ATErrMsg: " + adError.getDesc()
                                    + "=>" + "AdSourceErrCode: " + adError.getPlatformCode() + "=>" + "AdSourceErrMsg" + adError.getPlatformMSG() +"】");
                    // Failure mirrors success: the load context is released and finished if it is
                    // an Activity, then 21 is posted with the SDK's code and description, not the
                    // platform message logged above.
                    Context loadContext = LoadContexts.remove(adid);
                    if (loadContext instanceof Activity) {
                        ((Activity) loadContext).finish();
                    }
                    RemoteCallbackHandler.getInstance().postMsg(new ClientMessage(21, getMsgJSONObject(adError.getCode(), adError.getDesc()).toString()));
                }

                @Override
                public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                    CommonLogUtil.i(JCTosdkProAdHelper.TAG, "tosdk ad inter click.");
                    RemoteCallbackHandler.getInstance().postMsg(new ClientMessage(22, getMsgJSONObject(null, null).toString()));
                }

                @Override
                public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                    CommonLogUtil.i(JCTosdkProAdHelper.TAG, "tosdk ad inter show.");
                    RemoteCallbackHandler.getInstance().postMsg(new ClientMessage(23, getMsgJSONObject(null, null).toString()));
                }

                @Override
                public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                    CommonLogUtil.i(JCTosdkProAdHelper.TAG, "tosdk ad inter close.");
                    // Close is posted as 17, which makes JCTosdkLocalInterAgent unregister, and
                    // then mListener is told, so a JCTosdkInterBearerActivity host finishes.
                    RemoteCallbackHandler.getInstance().postMsg(new ClientMessage(17, getMsgJSONObject(null, null).toString()));
                    mListener.onClose();
                }

                @Override
                public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
                    CommonLogUtil.i(JCTosdkProAdHelper.TAG, "tosdk ad inter video start.");
                    RemoteCallbackHandler.getInstance().postMsg(new ClientMessage(24, getMsgJSONObject(null, null).toString()));
                }

                @Override
                public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
                    CommonLogUtil.i(JCTosdkProAdHelper.TAG, "tosdk ad inter video end.");
                    RemoteCallbackHandler.getInstance().postMsg(new ClientMessage(25, getMsgJSONObject(null, null).toString()));
                }

                @Override
                public void onInterstitialAdVideoError(AdError adError) {
                    CommonLogUtil.i(JCTosdkProAdHelper.TAG, "tosdk ad inter video show error.");
                    // Video errors reuse code 40, the same code show posts when no interstitial
                    // exists, so both arrive as a show failure on the calling side.
                    RemoteCallbackHandler.getInstance().postMsg(new ClientMessage(40, getMsgJSONObject(adError.getCode(), adError.getDesc()).toString()));
                }
            });
            ATInterAds.put(adid, atInterstitial);
        }
        // Runs for new and existing interstitials alike, so each call starts another load for the
        // adid.
        atInterstitial.load();
    }

    /**
     * 展示插屏广告
     */
    public static void show(Activity activity, String adid, final JCTosdkProInterListener listener) {
        // Stored before the lookup so both branches below close through this caller's listener.
        mListener = listener;
        ATInterstitial atInterstitial = ATInterAds.get(adid);
        if (atInterstitial != null) {
            atInterstitial.show(activity);
        } else {
            // No interstitial was ever created for this adid, which happens when requestInterAd
            // never ran for it; the error is posted as 40 with error code 10001.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("adid", adid);
                jsonObject.put("errorCode", "10001");
                jsonObject.put("errorMsg", "Topon Inter Ad is null.");
                // onClose runs in the finally block below even if building the JSON fails, so the
                // host is released in that case too.
                RemoteCallbackHandler.getInstance().postMsg(new ClientMessage(40, jsonObject.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }finally {
                //都没有广告数据，直接回调关闭事件
                mListener.onClose();
            }
        }
    }
}
