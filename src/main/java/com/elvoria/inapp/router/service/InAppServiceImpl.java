/*
 * Routes in-app ad calls for splash, banner, rewarded video, interstitial and native ads to ad
 * objects built through JCRouter's ad service, each keyed by an area id read from InAppController.
 * Each format's object is created on its first use and cached in a field, so the area id seen at
 * that first call is the one the object keeps. Interstitial and rewarded-video listeners are
 * wrapped: a successful show clears InAppContext's splash-can-show flag, and a close sets it again
 * 3000 ms later on the main thread. Most methods catch exceptions, print them, and fall back to
 * false, null or doing nothing.
 */
package com.elvoria.inapp.router.service;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.elvoria.common.framework.SDKContext;
import com.elvoria.common.task.SDKTask;
import com.elvoria.common.utils.CommonLogUtil;
import com.elvoria.common.utils.DensityUtil;
import com.elvoria.gameadapter.api.JCBanner;
import com.elvoria.gameadapter.api.JCInter;
import com.elvoria.gameadapter.api.JCNativeAd;
import com.elvoria.gameadapter.api.JCRewardVideo;
import com.elvoria.gameadapter.api.JCSplash;
import com.elvoria.gameadapter.listener.JCBannerListener;
import com.elvoria.gameadapter.listener.JCInterstitialListener;
import com.elvoria.gameadapter.listener.JCNativeListener;
import com.elvoria.gameadapter.listener.JCRewardVideoListener;
import com.elvoria.inapp.InAppContext;
import com.elvoria.inapp.control.InAppController;
import com.elvoria.router.JCRouter;
import com.elvoria.router.service.InAppService;

public class InAppServiceImpl implements InAppService {
    /**
     * One cached ad object per format; each stays null until a call for that format finds a
     * non-empty area id, and nothing here resets it to null.
     */
    private JCSplash mJCSplash;
    private JCBanner mJCBanner;
    private JCRewardVideo mJCRewardVideo;
    private JCInter mJCInter;
    private JCNativeAd mJCNativeAd;

    @Override
    public boolean isInterReady() {
        try {
            // The area id is read fresh on every call, and an empty or null id returns false
            // before mJCInter is touched, so no ad object exists until the controller supplies an
            // id.
            final String areaId = InAppController.getInstance().getInAppInterAreaId();
            if (TextUtils.isEmpty(areaId)) {
                CommonLogUtil.e("JCExtLog", "InApp's inter areaId is empty.");
                return false;
            }
            // Creation happens only once; if the controller's area id changes later, the existing
            // object stays bound to the id it was built with.
            if (mJCInter == null) {
                mJCInter = JCRouter.getInstance().getADService().createInterAd(SDKContext.getInstance().getContext(), areaId);
            }
            // An exception from creating the ad or checking readiness is caught below and turns
            // into a false result.
            return mJCInter.isReady();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void setInterListener(final JCInterstitialListener listener) {
        try {
            final String areaId = InAppController.getInstance().getInAppInterAreaId();
            if (TextUtils.isEmpty(areaId)) {
                CommonLogUtil.e("JCExtLog", "InApp's inter areaId is empty.");
                return;
            }
            if (mJCInter == null) {
                mJCInter = JCRouter.getInstance().getADService().createInterAd(SDKContext.getInstance().getContext(), areaId);
            }
            // Each call installs a new wrapper on the ad object; the caller's listener may be null
            // because every callback checks it before forwarding.
            mJCInter.setInterListener(new JCInterstitialListener() {
                @Override
                public void onRequestInterSuccess() {
                    if (listener != null) {
                        listener.onRequestInterSuccess();
                    }
                }

                @Override
                public void onRequestInterFailure(String errCode, String errMsg) {
                    if (listener != null) {
                        listener.onRequestInterFailure(errCode, errMsg);
                    }
                }

                @Override
                public void onShowInterSuccess() {
                    if (listener != null) {
                        listener.onShowInterSuccess();
                    }
                    // The flag is cleared after the caller is notified, so the splash stays
                    // blocked while the interstitial is on screen.
                    notAllowToShowSplash();
                }

                @Override
                public void onShowInterFailure(String errCode, String errMsg) {
                    if (listener != null) {
                        listener.onShowInterFailure(errCode, errMsg);
                    }
                }

                @Override
                public void onShowInterVideoSuccess() {
                    if (listener != null) {
                        listener.onShowInterVideoSuccess();
                    }
                }

                @Override
                public void onShowInterVideoFailure(String errCode, String errMsg) {
                    if (listener != null) {
                        listener.onShowInterVideoFailure(errCode, errMsg);
                    }
                }

                @Override
                public void onClosedInter(boolean isActive) {
                    if (listener != null) {
                        listener.onClosedInter(isActive);
                    }
                    // Let the splash show again a short while after the ad is closed
                    SDKTask.getInstance().runOnMainThreadDelay(new Runnable() {
                        @Override
                        public void run() {
                            allowToShowSplash();
                        }
                    }, 3000L);
                }

                @Override
                public void onClickInter() {
                    if (listener != null) {
                        listener.onClickInter();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showInter() {
        // isInterReady also creates the ad object if needed, so this call can be the first one;
        // when it is not ready nothing is shown, and exceptions from show are not caught here.
        if (isInterReady()) {
            mJCInter.show(SDKContext.getInstance().getELVORIAMainActivity());
        }
    }

    @Override
    public boolean isRewardVideoReady() {
        try {
            // Same empty-id guard and one-time creation as the interstitial methods, using the
            // rewarded-video area id.
            final String areaId = InAppController.getInstance().getInAppRVideoAreaId();
            if (TextUtils.isEmpty(areaId)) {
                CommonLogUtil.e("JCExtLog", "InApp's rvideo areaId is empty.");
                return false;
            }
            if (mJCRewardVideo == null) {
                mJCRewardVideo = JCRouter.getInstance().getADService()
                        .createRewardVideoAd(SDKContext.getInstance().getContext(), areaId);
            }
            return mJCRewardVideo.isReady();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void setRewardVideoListener(final JCRewardVideoListener listener) {
        try {
            final String areaId = InAppController.getInstance().getInAppRVideoAreaId();
            if (TextUtils.isEmpty(areaId)) {
                CommonLogUtil.e("JCExtLog", "InApp's rvideo areaId is empty.");
                return;
            }
            // setRewardVideoListener may run before isRewardVideoReady, so it creates the ad
            // object itself rather than relying on the readiness check.
            if (mJCRewardVideo == null) {
                mJCRewardVideo = JCRouter.getInstance().getADService()
                        .createRewardVideoAd(SDKContext.getInstance().getContext(), areaId);
            }
            mJCRewardVideo.setRewardVideoListener(new JCRewardVideoListener() {
                @Override
                public void onShowVideoSuccess() {
                    if (listener != null) {
                        listener.onShowVideoSuccess();
                    }
                    // Blocks the splash once the video is actually showing, not when it is
                    // requested, so a failed show leaves the flag unchanged.
                    notAllowToShowSplash();
                }

                @Override
                public void onShowVideoFailure(String errCode, String errMsg) {
                    if (listener != null) {
                        listener.onShowVideoFailure(errCode, errMsg);
                    }
                }

                @Override
                public void onShowVideoEnd() {
                    if (listener != null) {
                        listener.onShowVideoEnd();
                    }
                }

                @Override
                public void onRequestVideoSuccess() {
                    if (listener != null) {
                        listener.onRequestVideoSuccess();
                    }
                }

                @Override
                public void onRequestVideoFailure(String errCode, String errMsg) {
                    if (listener != null) {
                        listener.onRequestVideoFailure(errCode, errMsg);
                    }
                }

                @Override
                public void onRewarded(boolean isRewarded) {
                    if (listener != null) {
                        listener.onRewarded(isRewarded);
                    }
                }

                @Override
                public void onVideoClosed() {
                    if (listener != null) {
                        listener.onVideoClosed();
                    }
                    // Let the splash show again a short while after the video is closed
                    SDKTask.getInstance().runOnMainThreadDelay(new Runnable() {
                        @Override
                        public void run() {
                            allowToShowSplash();
                        }
                    }, 3000);
                }

                @Override
                public void onVideoClick() {
                    if (listener != null) {
                        listener.onVideoClick();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showRewardVideo() {
        if (isRewardVideoReady()) {
            // Like showInter, this shows on the SDK's main activity only when ready and lets
            // exceptions from show propagate to the caller.
            mJCRewardVideo.show(SDKContext.getInstance().getELVORIAMainActivity());
        }
    }

    @Override
    public void loadBanner() {
        try {
            // Every banner method repeats the area-id check and lazy creation, so any of them can
            // be the first banner call.
            final String areaId = InAppController.getInstance().getInAppBannerAreaId();
            if (TextUtils.isEmpty(areaId)) {
                CommonLogUtil.e("JCExtLog", "InApp's banner areaId is empty.");
                return;
            }
            if (mJCBanner == null) {
                mJCBanner = JCRouter.getInstance().getADService().createBannerAd(SDKContext.getInstance().getContext(), areaId);
            }
            mJCBanner.loadBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setBannerListener(JCBannerListener listener) {
        try {
            final String areaId = InAppController.getInstance().getInAppBannerAreaId();
            if (TextUtils.isEmpty(areaId)) {
                CommonLogUtil.e("JCExtLog", "InApp's banner areaId is empty.");
                return;
            }
            if (mJCBanner == null) {
                mJCBanner = JCRouter.getInstance().getADService().createBannerAd(SDKContext.getInstance().getContext(), areaId);
            }
            // The listener is passed through unwrapped, so banner events never change the splash
            // flag.
            mJCBanner.setBannerListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getBannerView() {
        try {
            final String areaId = InAppController.getInstance().getInAppBannerAreaId();
            if (TextUtils.isEmpty(areaId)) {
                CommonLogUtil.e("JCExtLog", "InApp's banner areaId is empty.");
                // Null comes back both for an empty area id and after a caught exception, so
                // callers must handle a null view.
                return null;
            }
            if (mJCBanner == null) {
                mJCBanner = JCRouter.getInstance().getADService().createBannerAd(SDKContext.getInstance().getContext(), areaId);
            }
            return mJCBanner.getBannerView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void showBanner() {
        try {
            final String areaId = InAppController.getInstance().getInAppBannerAreaId();
            if (TextUtils.isEmpty(areaId)) {
                CommonLogUtil.e("JCExtLog", "InApp's banner areaId is empty.");
                return;
            }
            if (mJCBanner == null) {
                mJCBanner = JCRouter.getInstance().getADService().createBannerAd(SDKContext.getInstance().getContext(), areaId);
            }
            // showBanner, visibleBanner and goneBanner all act on the same cached banner object.
            mJCBanner.showBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void visibleBanner() {
        try {
            final String areaId = InAppController.getInstance().getInAppBannerAreaId();
            if (TextUtils.isEmpty(areaId)) {
                CommonLogUtil.e("JCExtLog", "InApp's banner areaId is empty.");
                return;
            }
            if (mJCBanner == null) {
                mJCBanner = JCRouter.getInstance().getADService().createBannerAd(SDKContext.getInstance().getContext(), areaId);
            }
            mJCBanner.visible();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void goneBanner() {
        try {
            final String areaId = InAppController.getInstance().getInAppBannerAreaId();
            if (TextUtils.isEmpty(areaId)) {
                CommonLogUtil.e("JCExtLog", "InApp's banner areaId is empty.");
                return;
            }
            if (mJCBanner == null) {
                mJCBanner = JCRouter.getInstance().getADService().createBannerAd(SDKContext.getInstance().getContext(), areaId);
            }
            mJCBanner.gone();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showSplash() {
        try {
            // Splash follows the same guard and lazy creation; whether it actually shows is left
            // to the splash object.
            final String areaId = InAppController.getInstance().getInAppSplashAreaId();
            if (TextUtils.isEmpty(areaId)) {
                CommonLogUtil.e("JCExtLog", "InApp's splash areaId is empty.");
                return;
            }
            if (mJCSplash == null) {
                mJCSplash = JCRouter.getInstance().getADService().createSplashAd(SDKContext.getInstance().getContext(), areaId);
            }
            mJCSplash.showSplash();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadNativeAd(int pxWidth, int pxHeight, JCNativeListener listener) {
        try {
            final String areaId = InAppController.getInstance().getInAppNativeAreaId();
            // The context is fetched before the area-id check because it is needed for both
            // creation and the size conversion.
            Context context = SDKContext.getInstance().getContext();
            if (TextUtils.isEmpty(areaId)) {
                CommonLogUtil.e("JCExtLog", "InApp's native areaId is empty.");
                return;
            }
            if (mJCNativeAd == null) {
                // The listener is only bound when the native ad is first created; listeners passed
                // to later loadNativeAd calls are ignored.
                mJCNativeAd = JCRouter.getInstance().getADService().createNativeAd(context, areaId, listener);
            }

            // The parameters are overwritten with DensityUtil.px2dip results, so the ad object
            // receives converted sizes rather than the raw pixel values passed in.
            pxWidth = DensityUtil.px2dip(context, pxWidth);
            pxHeight = DensityUtil.px2dip(context, pxHeight);
            mJCNativeAd.loadNativeAd(pxWidth, pxHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void renderNative() {
        // renderNative requires a prior loadNativeAd that created the object; otherwise it only
        // logs.
        if (mJCNativeAd == null) {
            CommonLogUtil.e("JCExtLog", "Native is empty.Please call loadNativeAd first");
            return;
        }
        mJCNativeAd.render();

    }

    @Override
    public void destroyNative() {
        if (mJCNativeAd == null) {
            return;
        }
        // The field is left set after destroying, so later renderNative, showNative and
        // loadNativeAd calls still reach the same object.
        mJCNativeAd.destroyNative();
    }

    @Override
    public void showNative(int x, int y) {
        if (mJCNativeAd == null) {
            return;
        }
        // Unlike the width and height in loadNativeAd, the position is passed on without
        // conversion.
        mJCNativeAd.show(x, y);
    }

    @Override
    public String getInAppStrategy() {
        // Read straight from InAppContext on each call; nothing is cached here.
        return InAppContext.getInstance().getInAppStrategy();
    }


    @Override
    public void allowToShowSplash() {
        // Besides direct callers, the delayed runnables posted after an interstitial or
        // rewarded-video close land here.
        InAppContext.getInstance().setSplashCanShowFlag(true);
    }


    @Override
    public void notAllowToShowSplash() {
        // Called from the interstitial and rewarded-video show-success callbacks.
        InAppContext.getInstance().setSplashCanShowFlag(false);
    }

}
