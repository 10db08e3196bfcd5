/*
 * Loads and shows a single bottom banner when the app strategy sets banner_strong_status to 1.
 * tryShowBanner creates the banner once for the strategy's banner area id, attaches a listener and
 * calls loadBanner. The listener shows the banner on the first successful load. After a failed
 * load it schedules another tryShowBanner five seconds later. Once a banner is shown, further
 * attempts stop until release() drops the banner and resets the counter and flags.
 */
package com.elvoria.inapp.control;

import android.text.TextUtils;
import android.util.Log;

import com.elvoria.common.framework.SDKContext;
import com.elvoria.common.task.SDKTask;
import com.elvoria.common.utils.CommonLogUtil;
import com.elvoria.gameadapter.api.JCBanner;
import com.elvoria.gameadapter.listener.JCBannerListener;
import com.elvoria.inapp.InAppContext;
import com.elvoria.router.JCRouter;
import com.elvoria.router.service.ADService;

import org.json.JSONObject;

public class InAppBannerController {
    private static class InnerSingletonHolder {
        private static final InAppBannerController instance = new InAppBannerController();
    }

    public static InAppBannerController getInstance() {
        return InAppBannerController.InnerSingletonHolder.instance;
    }

    // banner展示尝试次数
    private int tryShowBannerCounts = 0;
    // banner是否正在展示
    private boolean isBannerShowing = false;
    // 是否是第一次展示
    private boolean isFirst = true;
    // 底部广告
    private JCBanner banner;

    void tryShowBanner() {
        try {
            // Set only by onShowBannerSuccess and cleared only by release(), so after a banner
            // appears every later call returns here, including calls made on each app open.
            if (isBannerShowing) return;

            // 从应用策略中读取banner是否强切
            String strategy = InAppContext.getInstance().getInAppStrategy();
            boolean canShow = false;
            // A null strategy throws here, and the catch logs it and ends the call without
            // scheduling a retry.
            JSONObject json = new JSONObject(strategy);
            // optInt gives 0 when the key is missing or not a number, so only an explicit 1
            // enables the banner.
            canShow = json.optInt("banner_strong_status") == 1;

            if (!canShow) return;

            // 可以拉取banner了
            ADService ad = JCRouter.getInstance().getADService();
            String areaId = InAppController.getInstance().getInAppBannerAreaId();

            // The banner and its listener are built once; later calls, retries included, reuse
            // them and only reload. An empty area id leaves banner null, and nothing is loaded.
            if (this.banner == null && !TextUtils.isEmpty(areaId)) {
                this.banner = ad.createBannerAd(SDKContext.getInstance().getContext(), areaId);
                this.banner.setBannerListener(new JCBannerListener() {
                    @Override
                    public void onRequestBannerSuccess() {
                        Log.i("JCExtLog", "In-app request banner success");

                        // Only the first successful request shows the banner. isFirst is reset
                        // by release(), and by a failed show so that a later load shows it.
                        if (InAppBannerController.this.isFirst) {
                            CommonLogUtil.d("JCExtLog", "Banner请求成功，接下来调用展示");
                            InAppBannerController.this.isFirst = false;
                            InAppBannerController.this.banner.showBanner(SDKContext.getInstance().getELVORIAMainActivity());
                        }
                    }

                    @Override
                    public void onRequestBannerFailure(String code, String msg) {
                        Log.e("JCExtLog", "In-app request banner failure." + "【ErrCode: " + code + "=>ErrMsg: " + msg + "】");

                        // 节流处理
                        SDKTask.getInstance().runOnMainThreadDelay(new Runnable() {
                            @Override
                            public void run() {
                                // The counter rises before the check. With no success in between,
                                // failures take it from 1 to 5 with a retry each time, and it
                                // stops at 6. That gives five retries, one every five seconds.
                                // Only release() resets it.
                                InAppBannerController.this.tryShowBannerCounts++;
                                if (InAppBannerController.this.tryShowBannerCounts < 6) {
                                    // A retry re-reads the strategy, so switching
                                    // banner_strong_status off in the meantime also ends the
                                    // retries.
                                    InAppBannerController.this.tryShowBanner();
                                }
                            }
                        }, 5000L);
                    }

                    @Override
                    public void onShowBannerSuccess() {
                        Log.i("JCExtLog", "In-app show banner success");
                        InAppBannerController.this.isBannerShowing = true;
                    }

                    @Override
                    public void onShowBannerFailure(String code, String msg) {
                        Log.e("JCExtLog", "In-app show banner failure." + "【ErrCode: " + code + "=>ErrMsg: " + msg + "】");
                        InAppBannerController.this.isFirst = true;
                    }

                    @Override
                    public void onRefreshBannerSuccess() {
                        Log.i("JCExtLog", "In-app refresh banner success");
                    }

                    @Override
                    public void onRefreshBannerFailure(String code, String msg) {
                        Log.e("JCExtLog", "In-app refresh banner failure." + "【ErrCode: " + code + "=>ErrMsg: " + msg + "】");
                    }

                    @Override
                    public void onClickBanner(String id) {
                        Log.e("JCExtLog", "In-app click banner");
                    }
                });
            }

            if (this.banner != null) {
                this.banner.loadBanner();
            }
        } catch (Exception e) {
            // Any exception ends the call here with no retry scheduled, for example a strategy
            // that is not valid JSON or a failing createBannerAd.
            CommonLogUtil.e("JCExtLog", "In-app try show banner failure: " + e);
        }
    }

    public void release() {
        if (this.banner != null) {
            // Released before the field is cleared. The next tryShowBanner then builds a fresh
            // banner and listener, and that banner's first successful load is shown again.
            this.banner.release();
        }

        this.isBannerShowing = false;
        this.isFirst = true;
        this.tryShowBannerCounts = 0;
        this.banner = null;
    }
}
