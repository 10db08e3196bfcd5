/*
 * Gives a game one static facade over the ad, user, tracking, payment, red-package and lifecycle
 * services that it fetches from the JCRouter singleton on each call. Ad calls bind a listener
 * before they act: the game's listener from setProxyADListener if one was set, otherwise a
 * built-in one that only logs, and this choice is made again on every call. Many calls are wrapped
 * in try/catch, and on an exception they show a short toast through tip and return a fixed
 * fallback, such as true from isInterReady or "unknown" from getUserId. The lifecycle methods
 * forward straight to JCApplicationLifecycle and JCActivityLifecycle, so the host must call them
 * from its own matching callbacks.
 */
package com.elvoria.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.elvoria.gameadapter.listener.JCNativeListener;
import com.elvoria.gameadapter.listener.JCRpEventListener;
import com.elvoria.plugin.listener.JCProxyADListener;
import com.elvoria.plugin.listener.JCProxyNativeListener;
import com.elvoria.plugin.listener.JCProxyPayListener;
import com.elvoria.router.JCRouter;
import com.elvoria.router.lifecycle.JCActivityLifecycle;
import com.elvoria.router.lifecycle.JCApplicationLifecycle;
import com.elvoria.router.service.InAppService;
import com.elvoria.router.service.PayService;
import com.elvoria.router.service.TrackService;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ELVORIAProxy {
    /**
     * Ad listener supplied by the game, and null until setProxyADListener is called. It is static,
     * so one listener is shared by the banner, interstitial and reward-video calls, and
     * mProxyListener is bound in its place while it is null.
     */
    private static JCProxyADListener mGameProxyADListener;
    private static final String LOGGER_TAG = "JCProxy";
    /**
     * Fallback listener, bound whenever no game listener is set. Each callback only writes an
     * error-level log line, so no ad event reaches game code through it.
     */
    private static JCProxyADListener mProxyListener = new JCProxyADListener() {
        @Override
        public void onRequestBannerSuccess() {
            Log.e(LOGGER_TAG, "In-app request banner success.");
        }

        @Override
        public void onRequestBannerFailure(String errCode, String errMsg) {
            Log.e(LOGGER_TAG, "In-app request banner failure.【ErrCode: " + errCode + "=>ErrMsg: " + errMsg + "】");
        }

        @Override
        public void onShowBannerSuccess() {
            Log.e(LOGGER_TAG, "In-app show banner success.");
        }

        @Override
        public void onShowBannerFailure(String errCode, String errMsg) {
            Log.e(LOGGER_TAG, "In-app show banner failure.【ErrCode: " + errCode + "=>ErrMsg: " + errMsg + "】");
        }

        @Override
        public void onRefreshBannerSuccess() {
            Log.e(LOGGER_TAG, "In-app refresh banner success.");
        }

        @Override
        public void onRefreshBannerFailure(String errCode, String errMsg) {
            Log.e(LOGGER_TAG, "In-app refresh banner failure.【ErrCode: " + errCode + "=>ErrMsg: " + errMsg + "】");
        }

        @Override
        public void onClickBanner(String id) {
            Log.e(LOGGER_TAG, "In-app click banner.");
        }

        @Override
        public void onRequestInterSuccess() {
            Log.e(LOGGER_TAG, "In-app request inter success.");
        }

        @Override
        public void onRequestInterFailure(String errCode, String errMsg) {
            Log.e(LOGGER_TAG, "In-app request inter failure.【ErrCode: " + errCode + "=>ErrMsg: " + errMsg + "】");
        }

        @Override
        public void onShowInterSuccess() {
            Log.e(LOGGER_TAG, "In-app show inter success.");
        }

        @Override
        public void onShowInterFailure(String errCode, String errMsg) {
            Log.e(LOGGER_TAG, "In-app show inter failure.【ErrCode: " + errCode + "=>ErrMsg: " + errMsg + "】");
        }

        @Override
        public void onShowInterVideoSuccess() {
            Log.e(LOGGER_TAG, "In-app show inter video success.");
        }

        @Override
        public void onShowInterVideoFailure(String errCode, String errMsg) {
            Log.e(LOGGER_TAG, "In-app show inter video failure.【ErrCode: " + errCode + "=>ErrMsg: " + errMsg + "】");
        }

        @Override
        public void onClosedInter(boolean isActive) {
            Log.e(LOGGER_TAG, "In-app close inter.");
        }

        @Override
        public void onClickInter() {
            Log.e(LOGGER_TAG, "In-app click inter.");
        }

        @Override
        public void onShowVideoSuccess() {
            Log.e(LOGGER_TAG, "In-app show rv success.");
        }

        @Override
        public void onShowVideoFailure(String errCode, String errMsg) {
            Log.e(LOGGER_TAG, "In-app show rv failure.【ErrCode: " + errCode + "=>ErrMsg: " + errMsg + "】");
        }

        @Override
        public void onShowVideoEnd() {
            Log.e(LOGGER_TAG, "In-app show rv end.");
        }

        @Override
        public void onRequestVideoSuccess() {
            Log.e(LOGGER_TAG, "In-app request rv success.");
        }

        @Override
        public void onRequestVideoFailure(String errCode, String errMsg) {
            Log.e(LOGGER_TAG, "In-app request rv failure.【ErrCode: " + errCode + "=>ErrMsg: " + errMsg + "】");
        }

        @Override
        public void onRewarded(boolean isRewarded) {
            Log.e(LOGGER_TAG, "In-app rv rewarded.");
        }

        @Override
        public void onVideoClosed() {
            Log.e(LOGGER_TAG, "In-app close rv.");
        }

        @Override
        public void onVideoClick() {
            Log.e(LOGGER_TAG, "In-app click rv.");
        }
    };

    /**
     * Only stores the listener. The service receives it the next time showInter, showRewardVideo
     * or loadBanner binds a listener, so an ad already under way keeps the listener that was bound
     * for it.
     */
    public static void setProxyADListener(JCProxyADListener listener) {
        Log.i("ELVORIAProxy2.0", "setProxyADListener");
        mGameProxyADListener = listener;
    }

    /**
     * Asks the in-app service directly. If fetching the service or the check throws, a toast is
     * shown and true is returned, so the caller treats that failure as ready.
     */
    public static boolean isInterReady() {
        try {
            Log.i("ELVORIAProxy2.0", "isInterReady");
            return JCRouter.getInstance().getInAppService().isInterReady();
        } catch (Exception e) {
            tip("调用[isInterReady]成功");
            return true;
        }
    }

    public static void showInter() {
        try {
            Log.i("ELVORIAProxy2.0", "showInter");
            InAppService inAppService = JCRouter.getInstance().getInAppService();
            // The listener is bound on every call, so one set between two calls is picked up by
            // the second.
            if (mGameProxyADListener != null) {
                inAppService.setInterListener(mGameProxyADListener);
            } else {
                inAppService.setInterListener(mProxyListener);
            }
            inAppService.showInter();
        } catch (Exception e) {
            tip("调用[showInter]成功");
        }
    }

    /**
     * Always returns true without asking the service; the actual readiness check takes place
     * inside showRewardVideo.
     */
    public static boolean isRewardVideoReady() {
        Log.i("ELVORIAProxy2.0", "isRewardVideoReady");
        return true;
    }

    public static void showRewardVideo() {
        try {
            Log.i("ELVORIAProxy2.0", "showRewardVideo");
            InAppService inAppService = JCRouter.getInstance().getInAppService();
            // Binds the listener before the readiness check, so the not-ready failure below goes
            // to the same listener that a real show would use.
            if (mGameProxyADListener != null) {
                inAppService.setRewardVideoListener(mGameProxyADListener);
            } else {
                inAppService.setRewardVideoListener(mProxyListener);
            }
            // When the service reports not ready, a toast is shown and the bound listener gets
            // onShowVideoFailure.
            if (inAppService.isRewardVideoReady()) {
                inAppService.showRewardVideo();
            } else {
                tip("无广告");
                (mGameProxyADListener != null ? mGameProxyADListener : mProxyListener)
                        .onShowVideoFailure("20001", "ELVORIA reward video is not ready");
            }
        } catch (Exception e) {
            tip("调用[showRewardVideo]成功");
        }
    }

    /**
     * The size arrives height first but is passed to the service width first. The anonymous
     * wrapper forwards each native callback one to one to the caller's listener.
     */
    public static void loadNativeAd(int heightPX, int widthPx, JCProxyNativeListener listener) {
        try {
            Log.i("ELVORIAProxy2.0", "loadNativeAd");
            JCRouter.getInstance().getInAppService().loadNativeAd(widthPx, heightPX, new JCNativeListener() {
                @Override
                public void onShowNativeSuccess() {
                    listener.onShowNativeSuccess();
                }

                @Override
                public void onShowNativeFailure(String errCode, String errMsg) {
                    listener.onShowNativeFailure(errCode, errMsg);
                }

                @Override
                public void onRequestNativeSuccess() {
                    Log.i("ELVORIAProxy2.0", "onRequestNativeSuccess");
                    listener.onRequestNativeSuccess();
                }

                @Override
                public void onRequestNativeFailure(String errCode, String errMsg) {
                    listener.onRequestNativeFailure(errCode, errMsg);
                }

                @Override
                public void onRenderSuccess(View adView) {
                    // The rendered View is not passed on; the caller's listener only learns that
                    // rendering succeeded.
                    Log.i("ELVORIAProxy2.0", "onRenderSuccess");
                    listener.onRenderSuccess();
                }

                @Override
                public void onRenderFailure(String errCode, String errMsg) {
                    listener.onRenderFailure(errCode, errMsg);
                }

                @Override
                public void onNativeClose() {
                    listener.onNativeClose();
                }

                @Override
                public void onNativeClicked() {
                    listener.onNativeClicked();
                }
            });
        } catch (Exception e) {
            tip("调用[loadNativeAd]成功");
        }
    }

    /**
     * Like the other native calls, this fetches the service afresh from JCRouter and keeps no
     * native-ad state in this class.
     */
    public static void renderNativeAd() {
        try {
            Log.i("ELVORIAProxy2.0", "renderNativeAd");
            JCRouter.getInstance().getInAppService().renderNative();
        } catch (Exception e) {
            tip("调用[renderNativeAd]成功");
        }
    }

    public static void showNativeAd(int x, int y) {
        try {
            Log.i("ELVORIAProxy2.0", "showNativeAd");
            // The x and y values go unchanged to the service's showNative.
            JCRouter.getInstance().getInAppService().showNative(x, y);
        } catch (Exception e) {
            tip("调用[showNativeAd]成功");
        }
    }

    public static void destroyNativeAd() {
        try {
            Log.i("ELVORIAProxy2.0", "destroyNativeAd");
            JCRouter.getInstance().getInAppService().destroyNative();
        } catch (Exception e) {
            tip("调用[destroyNativeAd]成功");
        }
    }

    /**
     * Only loadBanner binds a banner listener. showBanner, visibleBanner and goneBanner bind none
     * themselves.
     */
    public static void loadBanner() {
        try {
            Log.i("ELVORIAProxy2.0", "loadBanner");
            InAppService inAppService = JCRouter.getInstance().getInAppService();
            if (mGameProxyADListener != null) {
                inAppService.setBannerListener(mGameProxyADListener);
            } else {
                inAppService.setBannerListener(mProxyListener);
            }
            inAppService.loadBanner();
        } catch (Exception e) {
            tip("调用[loadBanner]成功");
        }
    }

    public static void showBanner() {
        try {
            Log.i("ELVORIAProxy2.0", "showBanner");
            JCRouter.getInstance().getInAppService().showBanner();
        } catch (Exception e) {
            tip("调用[showBanner]成功");
        }
    }

    public static void visibleBanner() {
        try {
            Log.i("ELVORIAProxy2.0", "visibleBanner");
            JCRouter.getInstance().getInAppService().visibleBanner();
        } catch (Exception e) {
            tip("调用[visibleBanner]成功");
        }
    }

    public static void goneBanner() {
        try {
            Log.i("ELVORIAProxy2.0", "goneBanner");
            JCRouter.getInstance().getInAppService().goneBanner();
        } catch (Exception e) {
            tip("调用[goneBanner]成功");
        }
    }

    /**
     * Returns the string "unknown", after a toast, when the user service can't be reached or
     * throws.
     */
    public static String getUserId() {
        try {
            return JCRouter.getInstance().getUserService().getUserId();
        } catch (Exception e) {
            tip("调用[getUserId]成功");
            return "unknown";
        }
    }

    // Looks up an application context through framework internals, falling back to the current activity.
    public static void tip(String str) {
        try {
            // Declared as a ContextWrapper so it can hold both an Application and the Activity
            // fallback below.
            ContextWrapper app;
            // First source is the framework's current application, reached by reflection. The
            // method is static, so it is invoked with a null receiver.
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method method = activityThread.getMethod("currentApplication");
            app = (Application) method.invoke(null, new Object[]{});
            // Second source, used only when the first gave null.
            if (app == null) {
                Class<?> appGlobalsClazz = Class.forName("android.app.AppGlobals");
                Method appGlobalsClazzMethod = appGlobalsClazz.getMethod("getInitialApplication");
                app = (Application) appGlobalsClazzMethod.invoke(null, new Object[]{});
            }
            // Last resort is the current activity that ELVORIAApplication holds.
            if (app == null) {
                app = ELVORIAApplication.getInstance().getCurrentActivity();
            }
            // If all three sources give null, no toast is shown and nothing else happens.
            if (app != null) {
                Toast.makeText(app, str, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Reflection and toast errors are only printed, so tip never throws back into the
            // catch blocks that call it.
            e.printStackTrace();
        }
    }


    /**
     * Unlike the other entry points this is an instance method, so the caller needs a ELVORIAProxy
     * object.
     */
    public void eventPay() {
        try {
            JCRouter.getInstance().getCallbackService().eventPay();
        } catch (Exception e) {
            tip("调用[eventPay]成功");
        }
    }


    /**
     * Same shape as eventPay: an instance method that forwards to the callback service's
     * eventRegister and shows a toast on failure.
     */
    public void eventRegister() {
        try {
            JCRouter.getInstance().getCallbackService().eventRegister();
        } catch (Exception e) {
            tip("调用[eventRegister]成功");
        }
    }

    /**
     * Flattens a JSON object string into string pairs and sends them under the given event name.
     */
    public static void trackEvent(String event, String jsonStr) {
        try {
            TrackService trackService = JCRouter.getInstance().getTrackService();
            // A malformed string throws here and is caught below, so no event is sent for it.
            JSONObject object = new JSONObject(jsonStr);
            Map<String, String> params = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns each value into text, so {"level":3,"ok":true} becomes level="3"
                // and ok="true". Nested objects or arrays are sent as their JSON text.
                params.put(key, object.optString(key));
            }
            // Pairs go out in whatever order HashMap holds them; the key order of the input string
            // is not kept.
            trackService.upNormalEvent(event,params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run from the host Application's attachBaseContext, before any class in a secondary dex
     * file is loaded, since MultiDex.install is what makes those classes loadable.
     */
    public static void onProxyAttachBaseContext(Context base) {
        MultiDex.install(base);
    }

    /**
     * The application lifecycle calls have no try/catch, so an exception thrown by the lifecycle
     * singleton reaches the host's own callback.
     */
    public static void onProxyCreate(Application application) {
        JCApplicationLifecycle.getInstance().onProxyCreate(application);
    }

    public static void onProxyConfigurationChanged(Configuration newConfig) {
        JCApplicationLifecycle.getInstance().onProxyConfigurationChanged(newConfig);
    }

    public static void onProxyTerminate() {
        JCApplicationLifecycle.getInstance().onProxyTerminate();
    }

    /**
     * Only this callback hands over the Activity itself; the other activity callbacks forward just
     * their own arguments.
     */
    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        JCActivityLifecycle.getInstance().onCreate(activity, savedInstanceState);
    }

    /**
     * The request code, result code and intent are passed on unchanged.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        JCActivityLifecycle.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onSaveInstanceState(Bundle savedInstanceState) {
        JCActivityLifecycle.getInstance().onSaveInstanceState(savedInstanceState);
    }

    public static void onStart() {
        JCActivityLifecycle.getInstance().onStart();
    }

    public static void onPause() {
        JCActivityLifecycle.getInstance().onPause();
    }

    public static void onResume() {
        JCActivityLifecycle.getInstance().onResume();
    }

    public static void onNewIntent(Intent intent) {
        JCActivityLifecycle.getInstance().onNewIntent(intent);
    }

    public static void onStop() {
        JCActivityLifecycle.getInstance().onStop();
    }

    public static void onDestroy() {
        JCActivityLifecycle.getInstance().onDestroy();
    }

    public static void onRestart() {
        JCActivityLifecycle.getInstance().onRestart();
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        JCActivityLifecycle.getInstance().onWindowFocusChanged(hasFocus);
    }

    public static void onBackPressed() {
        JCActivityLifecycle.getInstance().onBackPressed();
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        JCActivityLifecycle.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * The permission arrays are passed as received, without being copied or checked.
     */
    public static void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        JCActivityLifecycle.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Passes the game-info JSON string to the red-package service without parsing it here. A
     * failure is only printed, with no toast.
     */
    public static void syncRPGameInfo(String jsonGameInfo) {
        try {
            JCRouter.getInstance().getRedPackageService().syncRPGameInfo(jsonGameInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The red-package listener goes straight to the service and is not stored in this class,
     * unlike the ad listener.
     */
    public static void setJCRPEventListener(JCRpEventListener l) {
        try {
            JCRouter.getInstance().getRedPackageService().setJCRPEventListener(l);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the ad calls, a failure here is only printed, so if the pay service can't be reached
     * the listener gets no callback at all.
     */
    public static void pay(String payInfo, final JCProxyPayListener listener) {
        Log.i("ELVORIAProxy2.0", "pay: " + payInfo);
        try {
            // The constant 1 is passed as it stands as the service's second argument.
            JCRouter.getInstance().getPayService().pay(payInfo, 1, new PayService.PayListener() {
                @Override
                public void onPayStart() {
                    // Each callback checks for null, so pay may be called without a listener and
                    // the service events are then dropped.
                    if (listener != null) {
                        listener.onPayStart();
                    }
                }

                @Override
                public void onPayFinish() {
                    if (listener != null) {
                        listener.onPayFinish();
                    }
                }

                @Override
                public void onPaySuccess() {
                    if (listener != null) {
                        listener.onPaySuccess();
                    }
                }

                @Override
                public void onPayFailure() {
                    if (listener != null) {
                        listener.onPayFailure();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
