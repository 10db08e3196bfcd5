/*
 * Repeatedly forces interstitial and rewarded video ads at configured intervals. init reads the
 * in-app strategy JSON, converts each pacing from seconds to milliseconds and, for each type whose
 * status is non-zero, queues a delayed message on the main-thread handler. Each message creates
 * the ad and shows it if it is ready, or else queues the next round. SDK behavior callbacks drop
 * pending rounds when an ad of that type shows and start a new round when it closes, so each
 * enabled type is retried until shown and then again after each close.
 */
package com.elvoria.inapp.control;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elvoria.common.framework.SDKContext;
import com.elvoria.common.framework.SdkBehaviorSubject;
import com.elvoria.common.framework.callback.SdkBehaviorAdapter;
import com.elvoria.common.utils.CommonLogUtil;
import com.elvoria.gameadapter.api.JCInter;
import com.elvoria.gameadapter.api.JCRewardVideo;
import com.elvoria.gameadapter.listener.JCInterstitialListener;
import com.elvoria.gameadapter.listener.JCRewardVideoListener;
import com.elvoria.inapp.InAppContext;
import com.elvoria.router.JCRouter;
import com.elvoria.router.service.ADService;

import org.json.JSONObject;

public class InAppStrongController extends SdkBehaviorAdapter {

    private static final int WHAT_INTER = 0;
    private static final int WHAT_VIDEO = 1;
    /**
     * Zero disables forced interstitials and any other value enables them; only init sets it.
     */
    private int interStrongStatus;
    /**
     * Milliseconds between interstitial rounds, derived from the strategy's seconds value. It is 0
     * when the key is missing, which makes rounds fire with no delay.
     */
    private int interPacing;
    private int videoStrongStatus;
    private int videoPacing;
    /**
     * Uses the main looper so ads are created and shown on the UI thread. Each message builds a
     * fresh ad object and shows it only if it is already ready; otherwise, or if creation throws,
     * the next round is queued after the same pacing.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                ADService adService = JCRouter.getInstance().getADService();
                if (msg.what == WHAT_INTER) {
                    JCInter interObj = adService.createInterAd(SDKContext.getInstance().getContext(),
                            InAppController.getInstance().getInAppInterAreaId());
                    interObj.setInterListener(mInterListener);
                    if(interObj.isReady()){
                        interObj.show(SDKContext.getInstance().getTaskTopActivity());
                    } else {
                        strongInter();
                    }
                } else if (msg.what == WHAT_VIDEO) {
                    JCRewardVideo rewardVideo = adService.createRewardVideoAd(SDKContext.getInstance().getContext(),
                            InAppController.getInstance().getInAppRVideoAreaId());
                    rewardVideo.setRewardVideoListener(mRewardVideoListener);
                    if(rewardVideo.isReady()){
                        rewardVideo.show(SDKContext.getInstance().getTaskTopActivity());
                    } else {
                        strongVideo();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The fallback picks video for any message that is not WHAT_INTER, so both loops
                // keep going after a failure.
                if (msg.what == WHAT_INTER) {
                    strongInter();
                } else {
                    strongVideo();
                }
            }
        }
    };

    /**
     * Attached to every forced interstitial, it only logs. Show and close are tracked through the
     * SDK behavior callbacks at the end of the class.
     */
    private final JCInterstitialListener mInterListener = new JCInterstitialListener() {
        @Override
        public void onRequestInterSuccess() {
            CommonLogUtil.i("strong onRequestInterSuccess");
        }

        @Override
        public void onRequestInterFailure(String errCode, String errMsg) {
            CommonLogUtil.i("strong onRequestInterFailure");
        }

        @Override
        public void onShowInterSuccess() {
            CommonLogUtil.i("strong onShowInterSuccess");
        }

        @Override
        public void onShowInterFailure(String errCode, String errMsg) {
            CommonLogUtil.i("strong onShowInterFailure");
        }

        @Override
        public void onShowInterVideoSuccess() {
            CommonLogUtil.i("strong onShowInterVideoSuccess");
        }

        @Override
        public void onShowInterVideoFailure(String errCode, String errMsg) {
            CommonLogUtil.i("strong onShowInterVideoFailure");
        }

        @Override
        public void onClosedInter(boolean isActive) {
            CommonLogUtil.i("strong onClosedInter");
        }

        @Override
        public void onClickInter() {
            CommonLogUtil.i("strong onClickInter");
        }
    };


    /**
     * Attached to every forced rewarded video, and like the interstitial listener it only logs.
     */
    private final JCRewardVideoListener mRewardVideoListener = new JCRewardVideoListener() {
        @Override
        public void onShowVideoSuccess() {
            CommonLogUtil.i("strong onShowVideoSuccess");
        }

        @Override
        public void onShowVideoFailure(String errCode, String errMsg) {
            CommonLogUtil.i("strong onShowVideoFailure");
        }

        @Override
        public void onShowVideoEnd() {
            CommonLogUtil.i("strong onShowVideoEnd");
        }

        @Override
        public void onRequestVideoSuccess() {
            CommonLogUtil.i("strong onRequestVideoSuccess");
        }

        @Override
        public void onRequestVideoFailure(String errCode, String errMsg) {
            CommonLogUtil.i("strong onRequestVideoFailure");
        }

        @Override
        public void onRewarded(boolean isRewarded) {
            CommonLogUtil.i("strong onRewarded");
        }

        @Override
        public void onVideoClosed() {
            CommonLogUtil.i("strong onVideoClosed");
        }

        @Override
        public void onVideoClick() {
            CommonLogUtil.i("strong onVideoClick");
        }
    };

    private static class InnerSingletonHolder {
        private static final InAppStrongController instance = new InAppStrongController();
    }

    public static InAppStrongController getInstance() {
        return InAppStrongController.InnerSingletonHolder.instance;
    }

    public void init() {
        String strategy = InAppContext.getInstance().getInAppStrategy();
        try {
            JSONObject strategyObj = new JSONObject(strategy);
            // With optInt defaulting to 0, a missing status key disables that ad type.
            interStrongStatus = strategyObj.optInt("inter_strong_status", 0);
            // Example: "inter_showpacing": 30 gives 30000 ms, and a missing key gives 0.
            interPacing = strategyObj.optInt("inter_showpacing") * 1000;
            videoStrongStatus = strategyObj.optInt("video_strong_status", 0);
            videoPacing = strategyObj.optInt("video_showpacing") * 1000;
            // Registration happens before the first rounds are queued, so show and close events
            // for those ads reach this controller. If the strategy is not valid JSON, the
            // exception lands in the catch and nothing is registered or queued.
            SdkBehaviorSubject.getInstance().registerSdkBehavior(this);
            strongInter();
            strongVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void strongInter() {
        if (interStrongStatus != 0) {
            // Each call adds another pending message. Earlier ones for the same type stay queued
            // until a show success removes them.
            mHandler.sendEmptyMessageDelayed(WHAT_INTER, interPacing);
        }
    }

    public void strongVideo() {
        if (videoStrongStatus != 0) {
            mHandler.sendEmptyMessageDelayed(WHAT_VIDEO, videoPacing);
        }
    }

    @Override
    public void showRewardVideoSuccess() {
        super.showRewardVideoSuccess();
        // A video is on screen, so pending forced video rounds are dropped. The loop resumes from
        // closeRewardVideo.
        mHandler.removeMessages(WHAT_VIDEO);
    }

    @Override
    public void closeRewardVideo() {
        super.closeRewardVideo();
        // Restarts pacing from the close, so if enabled the next forced video comes one full
        // interval later.
        strongVideo();
    }

    @Override
    public void showInterSuccess() {
        super.showInterSuccess();
        // As with video, pending interstitial rounds are dropped while one is showing, and
        // closeInter resumes the loop.
        mHandler.removeMessages(WHAT_INTER);
    }

    @Override
    public void closeInter() {
        super.closeInter();
        strongInter();
    }
}
