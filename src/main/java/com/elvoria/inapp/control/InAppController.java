/*
 * Starts the ad service, decides when the in-app splash, banner and floating native ad are
 * attempted, and reads their area ids from the app strategy. init registers a listener; on success
 * it marks the service ready and makes the first attempt. registerSDKLife adds an attempt each
 * time the app is opened. The banner and float controllers guard against showing twice on their
 * own, so repeated attempts from here are absorbed there.
 */
package com.elvoria.inapp.control;

import android.text.TextUtils;

import com.elvoria.common.framework.SDKContext;
import com.elvoria.common.framework.callback.SDKLifecycleCallbacks;
import com.elvoria.gameadapter.listener.JCInitListener;
import com.elvoria.inapp.InAppContext;
import com.elvoria.router.JCRouter;
import com.elvoria.router.service.ADService;

import org.json.JSONObject;

public class InAppController {
    private static class InnerSingletonHolder {
        private static final InAppController instance = new InAppController();
    }
    public static InAppController getInstance() {
        return InAppController.InnerSingletonHolder.instance;
    }

    // 厂商插屏所用areaId
    private String mInAppInterAreaId;
    // 厂商Banner所用areaId
    private String mBannerAreaId;
    // 厂商开屏所用areaId
    private String mSplashAreaId;
    // 厂商激励视频所用ID
    private String mInAppRVideoAreaId;
    // 厂商原生所用ID
    private String mInAppNativeAreaId;

    // AD是否已经初始化成功了
    private boolean isADInited = false;

    /**
     * A failure from the service's init is ignored: isADInited stays false and no ads are
     * attempted.
     */
    public void init() {
        try {
            ADService ad = JCRouter.getInstance().getADService();
            // The listener runs when the service reports its result; only success leads to any ad
            // attempt.
            ad.init(new JCInitListener() {
                @Override
                public void initSuccess() {
                    // Set before tryShowInAppAds so the check inside it passes on this first call.
                    InAppController.this.isADInited = true;
                    InAppController.this.tryShowInAppAds();
                }

                @Override
                public void initFailure(String code, String msg) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerSDKLife() {
        SDKContext.getInstance().registerSDKLifecycleCallbacks(new SDKLifecycleCallbacks() {
            @Override
            public void openApp() {
                // Runs on each openApp callback. Before init has succeeded, the isADInited check
                // makes it do nothing.
                InAppController.this.tryShowInAppAds();
            }

            @Override
            public void leaveApp() {
            }
        });
    }

    /**
     * Requires three things: a non-null main activity, which the float controller's showFloat
     * relies on, a positive start count and a successful init. The three attempts then run in this
     * order.
     */
    private void tryShowInAppAds() {
        // 需要主Activity已存在、已有启动次数且AD已初始化
        // 尝试展示开屏广告
        if (SDKContext.getInstance().getELVORIAMainActivity() != null
                && SDKContext.getInstance().getCurrStartCounts() > 0
                && this.isADInited) {
            InAppSplashController.getInstance().tryShowSplash();
            // 尝试展示（加载）banner
            InAppBannerController.getInstance().tryShowBanner();
            // 尝试展示浮窗
            InAppNativeFloatController.getInstance().showNativeFloat();
        }
    }

    /**
     * 获取厂商插屏
     */
    public String getInAppInterAreaId() {
        // Each id getter caches the first non-empty value it finds. optString yields an empty
        // string for a missing key, so the strategy is re-read on every call until the key
        // appears. A null or unparsable strategy is swallowed, and the current value, null at
        // first, is returned.
        if (TextUtils.isEmpty(this.mInAppInterAreaId)) {
            String strategy = InAppContext.getInstance().getInAppStrategy();
            try {
                JSONObject json = new JSONObject(strategy);
                this.mInAppInterAreaId = json.optString("inter_areaId");
            } catch (Exception e) {}
        }

        return this.mInAppInterAreaId;
    }

    /**
     * 获取banner areaId
     */
    public String getInAppBannerAreaId() {
        // Read by InAppBannerController before it creates the banner.
        if (TextUtils.isEmpty(this.mBannerAreaId)) {
            String strategy = InAppContext.getInstance().getInAppStrategy();
            try {
                JSONObject json = new JSONObject(strategy);
                this.mBannerAreaId = json.optString("banner_areaId");
            } catch (Exception e) {}
        }

        return this.mBannerAreaId;
    }

    public String getInAppSplashAreaId() {
        if (TextUtils.isEmpty(this.mSplashAreaId)) {
            String strategy = InAppContext.getInstance().getInAppStrategy();
            try {
                JSONObject json = new JSONObject(strategy);
                this.mSplashAreaId = json.optString("splash_areaId");
            } catch (Exception e) {}
        }

        return this.mSplashAreaId;
    }

    public String getInAppRVideoAreaId() {
        if (TextUtils.isEmpty(this.mInAppRVideoAreaId)) {
            String strategy = InAppContext.getInstance().getInAppStrategy();
            try {
                JSONObject json = new JSONObject(strategy);
                this.mInAppRVideoAreaId = json.optString("rvideo_areaId");
            } catch (Exception e) {}
        }

        return this.mInAppRVideoAreaId;
    }

    public String getInAppNativeAreaId() {
        if (TextUtils.isEmpty(this.mInAppNativeAreaId)) {
            String strategy = InAppContext.getInstance().getInAppStrategy();
            try {
                JSONObject json = new JSONObject(strategy);
                this.mInAppNativeAreaId = json.optString("native_areaId");
            } catch (Exception e) {}
        }

        return this.mInAppNativeAreaId;
    }
}
