/*
 * Drives the ad SDK's reward video objects and reports each lifecycle event back to the calling
 * process as a ClientMessage. The JSON body of each message carries "adid", plus "errorCode" and
 * "errorMsg" for errors. requestRewardVideo creates one ATRewardVideoAd per slot ID, caches it,
 * attaches a listener on first use and loads it. show looks up the cached ad and plays it in the
 * given activity. It also stores the page's close listener in a static field that all slots share.
 * If requestRewardVideo has not run for a slot, show posts failure code 35 and closes the page at
 * once.
 */
package com.elvoria.platform.libtosdkpro.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.addthree.core.api.ATAdInfo;
import com.addthree.core.api.AdError;
import com.addthree.rewardvideo.api.ATRewardVideoAd;
import com.addthree.rewardvideo.api.ATRewardVideoListener;
import com.elvoria.common.aidl.ClientMessage;
import com.elvoria.common.aidl.RemoteCallbackHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类型在远程进程里运行，因此应该只可设置 static 类型监听和字段
 */
public class JCTosdkRemoteRewardVideoAdapter {
    private final static String TAG = JCTosdkRemoteRewardVideoAdapter.class.getSimpleName();
    /**
     * 按广告位ID缓存广告对象
     */
    private static final Map<String, ATRewardVideoAd> ATRewardVideoAds = new HashMap<>();

    /**
     * 监听播放关闭,以显示页面为准，回调以资源位回调为准
     */
    private static JCTosdkProRewardListener mToponProRewardListener;

    /**
     * 请求视频广告
     *
     * @param sourceId 广告位ID
     */
    public static void requestRewardVideo(Context context, final String sourceId) {
        Log.i(TAG, "当前进程" + android.os.Process.myPid() + "=>requestRewardVideo => adid:" + sourceId);

        //获取sourceId参数信息，先定义一个广告载体（包体）
        ATRewardVideoAd atRewardVideoAd = ATRewardVideoAds.get(sourceId);
        // Only the first request for a slot builds the listener; later requests just call load
        // again.
        if (atRewardVideoAd == null) {
            atRewardVideoAd = new ATRewardVideoAd(context, sourceId);
            ATRewardVideoAds.put(sourceId, atRewardVideoAd);
            atRewardVideoAd.setAdListener(new ATRewardVideoListener() {
                /**
                 * 用于控制onRewardedVideoAdClosed方法只可被调用一次
                 *
                 * 播放开始50秒后用延迟任务模拟onRewardedVideoAdClosed方法的调用，
                 * 以此增强游戏方对广告关闭的感知
                 */
                private boolean isCallbackCloseCalled;
                // Runs the fallback close on the main thread. onRewardedVideoAdPlayStart schedules
                // it 50 seconds after play starts.
                private final Handler mCloseHandler = new Handler(Looper.getMainLooper());
                private final Runnable mFallbackClose = new Runnable() {
                    @Override
                    public void run() {
                        onRewardedVideoAdClosed(null);
                    }
                };

                // Builds a message body with errorCode and errorMsg only when they are non-empty.
                // For example, (null, null) yields just {"adid": sourceId}.
                private JSONObject getMsgJSONObject(String errorCode, String errorMsg) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("adid", sourceId);
                        if (!TextUtils.isEmpty(errorCode)) jsonObject.put("errorCode", errorCode);
                        if (!TextUtils.isEmpty(errorMsg)) jsonObject.put("errorMsg", errorMsg);
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                    return jsonObject;
                }

                /**
                 * 广告加载完毕的回调
                 */
                @Override
                public void onRewardedVideoAdLoaded() {
                    JSONObject jsonObject = getMsgJSONObject(null, null);
                    // The local adapter reads code 32 as load success and creates its agent from
                    // it.
                    RemoteCallbackHandler.getInstance().postMsg(new ClientMessage(32, jsonObject.toString()));
                }

                /**
                 * 广告加载失败的回调
                 *
                 * @param adError 加载失败的具体原因
                 */
                @Override
                public void onRewardedVideoAdFailed(AdError adError) {
                    JSONObject jsonObject = getMsgJSONObject(adError.getCode(), adError.getPlatformMSG());
                    // The local adapter reads code 33 as load failure and passes errorCode and
                    // errorMsg to its listener.
                    RemoteCallbackHandler.getInstance().postMsg(new ClientMessage(33, jsonObject.toString()));

                }

                /**
                 * 广告开始播放的回调
                 *
                 * @param atAdInfo 该广告的基本信息
                 */
                @Override
                public void onRewardedVideoAdPlayStart(final ATAdInfo atAdInfo) {
                    JSONObject jsonObject = getMsgJSONObject(null, null);
                    RemoteCallbackHandler.getInstance().postMsg(new ClientMessage(34, jsonObject.toString()));
                    // Resets the once-only close flag for this play before arming the fallback
                    // timer. A later replay of the same ad can then close again.
                    isCallbackCloseCalled = false;
                    mCloseHandler.postDelayed(mFallbackClose, 50 * 1000L);

                }

                /**
                 * 广告结束播放的回调
                 *
                 * @param atAdInfo 该广告的基本信息
                 */
                @Override
                public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
                    JSONObject jsonObject = getMsgJSONObject(null, null);
                    // The local agent reads code 36 as show end.
                    RemoteCallbackHandler.getInstance().postMsg(new ClientMessage(36, jsonObject.toString()));

                }

                /**
                 * 广告播放失败的回调
                 *
                 * @param adError 广告播放失败的具体原因
                 * @param atAdInfo 该广告的基本信息
                 */
                @Override
                public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                    JSONObject jsonObject = getMsgJSONObject(adError.getCode(), adError.getPlatformMSG());
                    // Code 35 is the same show-failure code the local agent handles, with the
                    // SDK's error code and message.
                    RemoteCallbackHandler.getInstance().postMsg(new ClientMessage(35,jsonObject.toString()));

                }

                /**
                 * 广告关闭的回调，延迟任务调用时atAdInfo为null
                 *
                 * @param atAdInfo 该广告的基本信息
                 */
                @Override
                public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                    if (atAdInfo == null) {
                        Log.i(TAG, "延迟调用的Close");
                    } else {
                        Log.i(TAG, "Topon调用的Close");
                    }
                    // Locks the listener so the SDK close and the fallback Runnable cannot both
                    // pass the flag check. Whichever arrives first does the work, and the other
                    // finds the flag set and does nothing.
                    synchronized (this) {
                        if (!isCallbackCloseCalled) {
                            Log.i(TAG, "成功调用Close");
                            isCallbackCloseCalled = true;
                            // Trace: play starts at t=0. If the SDK closes at t=30s, the flag is
                            // set, the page is told to close, the timer is removed and code 37 is
                            // posted. If the SDK never closes, the timer fires at t=50s and does
                            // the same with atAdInfo null.
                            mToponProRewardListener.onClose();
                            mCloseHandler.removeCallbacks(mFallbackClose);
                            RemoteCallbackHandler.getInstance().postMsg(new ClientMessage(37, getMsgJSONObject(null, null).toString()));
                        }
                    }
                }

                /**
                 * 广告被点击的回调
                 *
                 * @param atAdInfo 该广告的基本信息
                 */
                @Override
                public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                    // The local agent maps code 39 to a click.
                    RemoteCallbackHandler.getInstance().postMsg(new ClientMessage(39, getMsgJSONObject(null, null).toString()));

                }

                /**
                 * 广告成功获得奖励的回调
                 *
                 * @param atAdInfo 该广告的基本信息
                 */
                @Override
                public void onReward(ATAdInfo atAdInfo) {
                    // The local agent maps code 38 to a reward.
                    RemoteCallbackHandler.getInstance().postMsg(new ClientMessage(38, getMsgJSONObject(null, null).toString()));
                }
            });
        }

        //开始请求广告
        atRewardVideoAd.load();
    }

    /**
     * 显示视频广告
     *
     * @param sourceId 广告位ID
     */
    public static void show(Activity activity, final String sourceId, JCTosdkProRewardListener rewardListener) {
        Log.i(TAG, "当前进程" + android.os.Process.myPid() + "=>show => adid:" + sourceId);
        // The listener is stored before playing, so the close path reaches this page.
        JCTosdkRemoteRewardVideoAdapter.mToponProRewardListener = rewardListener;
        ATRewardVideoAd atRewardVideoAd = ATRewardVideoAds.get(sourceId);
        // Only an ad cached by requestRewardVideo can be shown; otherwise the failure branch runs.
        if (atRewardVideoAd != null) {
            //在获取广告后，通过该方法进行播放广告
            atRewardVideoAd.show(activity);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("adid", sourceId);
                jsonObject.put("errorCode", "10001");
                jsonObject.put("errorMsg", "Topon RewardVideo Ad is null.");
                // Reports show failure code 35 with errorCode "10001" to the local agent.
                RemoteCallbackHandler.getInstance().postMsg(new ClientMessage(35, jsonObject.toString()));
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            } finally {
                // Runs in finally, so the page closes even if building the JSON throws.
                rewardListener.onClose();
            }
        }
    }
}
