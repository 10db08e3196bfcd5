/*
 * Shows one cached reward video per launch: onCreate takes the app listener from a static slot and
 * the ad from RewardVideoAdControl, then binds both to a TrueViewLayout that reports playback and
 * clicks back through AdActionListener. Playback events become ad events and listener calls, and
 * the shown and rewarded flags keep the impression and the reward to one each. The lifecycle
 * methods pause, resume and stop the video, and they check for a null layout because onCreate can
 * finish early when no ad is found.
 */
package com.norvabex.sspsdk.ssp.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.norvabex.sspsdk.IQyRewardVideoAd;
import com.norvabex.sspsdk.constants.AdEvent;
import com.norvabex.sspsdk.constants.AwardOrientation;
import com.norvabex.sspsdk.ssp.ad.AdInfo;
import com.norvabex.sspsdk.ssp.banner.ClickData;
import com.norvabex.sspsdk.ssp.banner.RewardVideoAdControl;
import com.norvabex.sspsdk.ssp.banner.TrueViewLayout;
import com.norvabex.sspsdk.ssp.callback.AdActionListener;
import com.norvabex.sspsdk.ssp.click.ClickAction;
import com.norvabex.sspsdk.ssp.event.AdEventHandler;
import com.norvabex.sspsdk.util.CommonUtils;
import com.norvabex.sspsdk.util.Logger;

/**
 * 激励视频页：取出RewardVideoAdControl缓存的广告，用TrueViewLayout播放，
 * 把播放、点击、奖励和关闭转给接入方的IAdInteractionListener。
 * Intent参数："codeId"(String)，"orientation"(int，AwardOrientation的编号1~4)。
 */
public class QyTrueViewActivity extends Activity implements AdActionListener {

    /**
     * Static hand-off slot; it holds a listener only between setAdInteractionListener and the next
     * onCreate.
     */
    private static IQyRewardVideoAd.IAdInteractionListener adInteractionListener;

    private IQyRewardVideoAd.IAdInteractionListener listener;
    private TrueViewLayout trueViewLayout;
    private AdInfo ad;
    private boolean shown = false;
    private boolean rewarded = false;

    /**
     * 由RewardVideoAdControl在启动本页前设置；每次展示取走一次
     */
    public static void setAdInteractionListener(IQyRewardVideoAd.IAdInteractionListener listener) {
        adInteractionListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = adInteractionListener;
        // Clearing the slot after copying it ties the listener to this page, so a later launch
        // without a new listener runs with none.
        adInteractionListener = null;

        ad = RewardVideoAdControl.removeAd(getIntent().getStringExtra("codeId"));
        if (ad == null) {
            // Each loaded ad is shown once; a second show finds nothing.
            Logger.debugAll("ssp_trueview", "onCreate: no ad");
            if (listener != null) {
                // Error 3 means no ad was cached for the codeId; playback errors use 4.
                listener.onVideoError(3);
            }
            finish();
            return;
        }

        AwardOrientation orientation = toAwardOrientation(getIntent().getIntExtra("orientation", 1));
        // Only the two "in portrait" orientations lock the screen to portrait; all others lock it
        // to landscape.
        setRequestedOrientation(orientation == AwardOrientation.QY_AWARDVIEW_PORTRAIT_IN_PORTRAIT
                || orientation == AwardOrientation.QY_AWARDVIEW_LANDSCAPE_IN_PORTRAIT
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        trueViewLayout = new TrueViewLayout(this);
        // The layout hands the listener to its card while binding, so it is set first.
        trueViewLayout.setActionListener(this);
        trueViewLayout.bindAd(ad, orientation);
        setContentView(trueViewLayout);
        trueViewLayout.autoHideAndCloseAd();
    }

    /**
     * AwardOrientation按编号1~4排列，超出范围按竖屏处理
     */
    private static AwardOrientation toAwardOrientation(int code) {
        AwardOrientation[] values = AwardOrientation.cloneValues();
        // For example, code 3 returns values[2], while 0, negative codes or codes past the end
        // return values[0].
        return code >= 1 && code <= values.length ? values[code - 1] : values[0];
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (trueViewLayout != null) {
            // The layout is null when onCreate finished early, hence the guards here and in
            // onResume and onDestroy.
            trueViewLayout.pauseVideo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (trueViewLayout != null) {
            trueViewLayout.resumeVideo();
        }
    }

    @Override
    protected void onDestroy() {
        if (trueViewLayout != null) {
            trueViewLayout.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The video cannot be left before its end card shows, as the close button.
        if (trueViewLayout != null && trueViewLayout.isEndCardShown()) {
            // Otherwise the press is ignored, since super.onBackPressed is not called.
            onCloseClick();
        }
    }

    @Override
    public void onVideoStart() {
        // Playback starts again after every pause; the ad is shown once.
        if (shown) {
            return;
        }
        shown = true;
        // Impression and start are reported together, impression first, on the first playback
        // start.
        AdEventHandler.getInstance().dispatchAdEvent(ad, AdEvent.AD_EVENT_IMPRESION, null);
        AdEventHandler.getInstance().dispatchAdEvent(ad, AdEvent.AD_EVENT_START, null);
        if (listener != null) {
            listener.onAdShow();
        }
    }

    @Override
    public void onVideoEvent(int event) {
        // 4: the video played to its end
        if (event != 4) {
            return;
        }
        AdEventHandler.getInstance().dispatchAdEvent(ad, AdEvent.AD_EVENT_COMPLETE, null);
        if (listener != null) {
            listener.onVideoComplete();
        }
        // Completion grants the reward only if the billing event was already sent; closing checks
        // again.
        checkReward();
    }

    @Override
    public void onVideoError() {
        if (listener != null) {
            listener.onVideoError(4);
        }
    }

    @Override
    public void onCloseClick() {
        // The reward check comes before the close event and onAdClose, so the app sees
        // onRewardVerify first.
        checkReward();
        AdEventHandler.getInstance().dispatchAdEvent(ad, AdEvent.AD_EVENT_CLOSE, null);
        if (listener != null) {
            listener.onAdClose();
        }
        finish();
    }

    /**
     * 奖励在trueview事件(播放到计费点)发出后才给，且只给一次
     */
    private void checkReward() {
        // Once rewarded is set, later calls from completion or close do nothing.
        if (!rewarded && trueViewLayout.getEventSent().get()) {
            rewarded = true;
            if (listener != null) {
                listener.onRewardVerify();
            }
        }
    }

    @Override
    public void onAdClick(ClickData clickData) {
        handleClick(clickData);
    }

    @Override
    public void onAction(ClickData clickData) {
        handleClick(clickData);
    }

    private void handleClick(ClickData clickData) {
        // The click is reported before ClickAction runs, so it is counted even when the result is
        // -1.
        AdEventHandler.getInstance().dispatchAdEvent(ad, AdEvent.AD_EVENT_CLICK,
                CommonUtils.buildClickParams(clickData, trueViewLayout));
        int action = ClickAction.handleClick(this, ad, clickData);
        // -1 ends handling without onAdClick; 4 adds a deeplink event before onAdClick.
        if (action == -1) {
            return;
        }
        if (action == 4) {
            AdEventHandler.getInstance().dispatchAdEvent(ad, AdEvent.AD_EVENT_DEEPLINK, null);
        }
        if (listener != null) {
            listener.onAdClick();
        }
    }
}
