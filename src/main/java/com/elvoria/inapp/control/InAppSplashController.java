/*
 * Shows an in-app splash ad on request, at most once per ten seconds and never while one is on
 * screen. tryShowSplash checks three gates in order (the showing flag, the time since the last
 * attempt, then InAppContext permission). It then lazily builds one splash object for the
 * configured area id, records the attempt time and shows it. The listener and setSplashShowing
 * both write the shared showing flag that the first gate reads.
 */
package com.elvoria.inapp.control;

import android.text.TextUtils;
import android.util.Log;

import com.elvoria.common.framework.SDKContext;
import com.elvoria.gameadapter.api.JCSplash;
import com.elvoria.gameadapter.listener.JCSplashListener;
import com.elvoria.inapp.InAppContext;
import com.elvoria.router.JCRouter;
import com.elvoria.router.service.ADService;

class InAppSplashController {

    private static class InnerSingletonHolder {
        private static final InAppSplashController instance = new InAppSplashController();
    }

    static InAppSplashController getInstance() {
        return InAppSplashController.InnerSingletonHolder.instance;
    }

    private boolean isSplashShowing = false;
    private JCSplash splash;
    private long showSplashTime = 0;

    void tryShowSplash() {
        try {
            if (isSplashShowing) {
                return;
            }

            // 10秒内不重复启动闪屏广告
            if (System.currentTimeMillis() - showSplashTime < 10 * 1000) {
                return;
            }

            if (!InAppContext.getInstance().canShowSplash()) {
                return;
            }

            ADService adService = JCRouter.getInstance().getADService();
            String splashAreaId = InAppController.getInstance().getInAppSplashAreaId();
            // The splash object is created once and reused. An empty area id leaves it null, so
            // nothing is shown and no time is recorded.
            if (splash == null && !TextUtils.isEmpty(splashAreaId)) {
                splash = adService.createSplashAd(SDKContext.getInstance().getContext(), splashAreaId);
                splash.setSplashListener(new JCSplashListener() {
                    @Override
                    public void onSplashShowSuccess() {
                        Log.i("JCExtLog", "In-app show splash success");
                        isSplashShowing = true;
                    }
                    @Override
                    public void onSplashShowFailure(String errCode, String errMsg) {
                        Log.e("JCExtLog", "In-app show splash failure."
                                + "【ErrCode: " + errCode + "=>ErrMsg: " + errMsg + "】");
                        isSplashShowing = false;
                    }
                    @Override
                    public void onSplashClose() {
                        Log.i("JCExtLog", "In-app close splash");
                        isSplashShowing = false;
                    }
                });
            }
            if (splash != null) {
                // The time is recorded before showing, so a show that fails still blocks further
                // attempts for ten seconds.
                showSplashTime = System.currentTimeMillis();
                splash.showSplash();
            }
        } catch (Exception e) {
            // An exception from the router, ad creation or show is printed and swallowed. The flag
            // and time stay as they were when it was thrown.
            e.printStackTrace();
        }
    }

    public void setSplashShowing(boolean splashShowing) {
        isSplashShowing = splashShowing;
    }

    public boolean getSplashShowing() {
        return isSplashShowing;
    }
}
