/*
 * Turns player and creative events into tracking and pingback requests. A lazily created singleton
 * owns a single-thread executor. dispatchEvent and dispatchAdEvent queue work there, so those
 * events run one at a time in submission order, while onAdProgress and reportCreativeEvent do
 * their work on the caller's thread. Each per-ad handler sends only when AdInfo.markTrackingFired
 * or markEventFired returns true, which lets onAdProgress re-dispatch milestone events on every
 * tick. Impressions and roll completions also fire impression tracking for the slot's time-slice
 * placeholders through handleEmptyTracking.
 */
package com.norvabex.sspsdk.ssp.event;

import android.util.Log;

import com.norvabex.sspsdk.constants.AdEvent;
import com.norvabex.sspsdk.constants.AdType;
import com.norvabex.sspsdk.constants.ClickArea;
import com.norvabex.sspsdk.constants.ClickThroughType;
import com.norvabex.sspsdk.constants.StatKey;
import com.norvabex.sspsdk.ssp.ad.AdInfo;
import com.norvabex.sspsdk.util.Logger;
import com.norvabex.sspsdk.util.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AdEventHandler {

    /**
     * Volatile so that the unlocked read in getInstance sees a fully constructed handler.
     */
    private static volatile AdEventHandler instance;

    private ExecutorService executor = null;

    private AdEventHandler() {
        // One worker thread runs all queued events, so queued handlers never run concurrently with
        // each other.
        executor = Executors.newSingleThreadExecutor();
    }

    public static AdEventHandler getInstance() {
        // Fast path without locking; the second null check inside the lock stops two racing
        // threads from each creating a handler.
        if (instance != null) {
            return instance;
        }
        synchronized (AdEventHandler.class) {
            if (instance == null) {
                instance = new AdEventHandler();
            }
            return instance;
        }
    }

    /**
     * A null event throws NullPointerException in the switch inside the task, not in the
     * caller.
     */
    public void dispatchEvent(final String url, final AdEvent event,
            final Map<StatKey, Object> extraData) {
        executor.execute(() -> {
            handleEvent(url, event, extraData);
        });
    }

    private static void handleEvent(final String url, final AdEvent event,
            final Map map) {
        Logger.debugAll("iad_AdEvent", "data: ", url, ", onAdEvent: ", event);
        // Only the three download-related events reach tunnel tracking, with the raw url and map;
        // any other event is only logged.
        switch (event) {
            case AD_EVENT_DOWNLOAD:
                TrackingManager.getInstance().sendTunnelTracking(TrackingEvent.TRACKING_DOWNLOAD, url, map);
                break;
            case AD_EVENT_DOWNLOADED:
                TrackingManager.getInstance().sendTunnelTracking(TrackingEvent.TRACKING_DOWNLOADED, url, map);
                break;
            case AD_EVENT_INSTALLED:
                TrackingManager.getInstance().sendTunnelTracking(TrackingEvent.TRACKING_INSTALLES, url, map);
                break;
            default:
                Logger.debugAll("ssp_ad_event_handler", "onAdEvent 1: error type");
                break;
        }
    }

    public void dispatchAdEvent(AdInfo adInfo, AdEvent event, Map<StatKey, Object> extraData) {
        // A null ad is dropped on the caller's thread, while a null event would fail later inside
        // the queued task.
        if (adInfo == null) {
            return;
        }

        executor.execute(() -> {
            // Extras are merged on the worker thread before the switch, so the sends made by the
            // handler already see them.
            if (extraData != null) {
                adInfo.putExtras(extraData);
            }

            switch (event) {
                case AD_EVENT_IMPRESION:
                    onAdImpression(adInfo);
                    break;
                case AD_EVENT_START:
                    onAdStart(adInfo);
                    break;
                case AD_EVENT_TRUEVIEW:
                    onAdTrueview(adInfo);
                    break;
                case AD_EVENT_1Q:
                    onAdFirstQuartile(adInfo);
                    break;
                case AD_EVENT_MID:
                    onAdMid(adInfo);
                    break;
                case AD_EVENT_3Q:
                    onAdThirdQuartile(adInfo);
                    break;
                case AD_EVENT_STOP:
                    onAdStop(adInfo);
                    break;
                case AD_EVENT_COMPLETE:
                    onAdComplete(adInfo);
                    break;
                case AD_EVENT_CLICK:
                    onAdClick(adInfo);
                    break;
                case AD_EVENT_CLOSE:
                    onAdClose(adInfo);
                    break;
                // Seek events are accepted, but onAdSeek does nothing.
                case AD_EVENT_SEEK:
                    onAdSeek(adInfo);
                    break;
                case AD_EVENT_SKIP:
                    onAdSkip(adInfo);
                    break;
                // The deeplink event is reported as conversion tracking.
                case AD_EVENT_DEEPLINK:
                    onAdConversion(adInfo);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Runs on the caller's thread and needs a non-null ad. It stores the progress first, so
     * onAdStop can later compare it with the duration, then dispatches every milestone already
     * passed. Example: duration 20000 and progress 12000 exceed 5000 and 10000, so 1Q and MID are
     * queued, but 3Q (15000) is not. TRUEVIEW is queued once progress passes the impression delay.
     * Repeats on later ticks go through the fired-state checks in the handlers.
     */
    public void onAdProgress(AdInfo adInfo, int progress) {
        // save progress in AdInfo.
        adInfo.setPlayDuration(progress);

        int duration = adInfo.getDuration();
        int delay = adInfo.getImpressionDelay();

        if (progress > duration / 4) {
            dispatchAdEvent(adInfo, AdEvent.AD_EVENT_1Q, null);
        }
        if (progress > duration / 2) {
            dispatchAdEvent(adInfo, AdEvent.AD_EVENT_MID, null);
        }
        if (progress > duration * 3 / 4) {
            dispatchAdEvent(adInfo, AdEvent.AD_EVENT_3Q, null);
        }
        if (progress > delay) {
            dispatchAdEvent(adInfo, AdEvent.AD_EVENT_TRUEVIEW, null);
        }
    }

    /**
     * Sends directly on the caller's thread rather than through the executor, and passes null
     * extras to every pingback.
     */
    public void reportCreativeEvent(final AdInfo adInfo, final AdEvent event,
            final Map<StatKey, String> extraData) {

        switch (event) {
            case AD_EVENT_LOADING:
                PingbackSender.getInstance().sendStatisticsPingback(PingbackEvent.CREATIVE_LOADING, adInfo, null);
                break;
            case AD_EVENT_SUCCESS:
                PingbackSender.getInstance().sendStatisticsPingback(PingbackEvent.CREATIVE_SUCCESS, adInfo, null);
                break;
            case AD_EVENT_FAILURE_HTTP_ERROR:
                PingbackSender.getInstance().sendStatisticsPingback(PingbackEvent.CREATIVE_HTTP_ERROR, adInfo, null);
                break;
            case AD_EVENT_FAILURE_TIMEOUT:
                PingbackSender.getInstance().sendStatisticsPingback(PingbackEvent.CREATIVE_HTTP_TIMEOUT, adInfo, null);
                break;
            default:
                Logger.error("error type!");
                break;
        }
    }

    /**
     * Trigger 0 comes from onAdImpression and trigger 1 from onAdComplete on roll ads. The
     * inventory pingback goes out on every call, even when the ad has no related placeholders.
     */
    private void handleEmptyTracking(AdInfo adInfo, int trigger) {
        PingbackSender.getInstance().sendInventoryPingback(adInfo.getConfig());

        String timePosition = adInfo.getTimePosition();
        List<AdInfo> emptyList = adInfo.getRelatedAds();
        if (emptyList == null) {
            Log.d("ssp_ad_event_handler",
                    "handleEmptyTracking: empty info is null");
            return;
        }

        boolean curRoll = false;
        boolean isLastRoll = false;
        if (AdType.ROLL.equals(adInfo.getAdType())) {
            curRoll = true;
            // isLastRoll can only be true on the completion path (trigger 1) and only for the ad
            // with the highest order.
            if (adInfo.getAdGroup().isLastPosition(adInfo.getOrder()) &&
                    trigger == 1) {
                isLastRoll = true;
            }
        }

        // Positions are compared by the text before the first comma.
        String timeSlice = StringUtils.substringBefore(timePosition, ",");
        Logger.debugAll("ssp_ad_event_handler",
                "handleEmptyTracking: cur is roll: ", curRoll,
                ", is last: ",
                isLastRoll, ", timeSlice: ", timeSlice);

        for (AdInfo emptyAdInfo : emptyList) {
            String emptyPosition = StringUtils.substringBefore(
                    emptyAdInfo.getTimePosition(), ",");

            // A placeholder fires when the current position is null, when both prefixes match, on
            // the last roll's completion, or, for roll ads, when the current prefix sorts after
            // the placeholder's as a string; for example "30" against "10" fires. The last clause
            // groups as curRoll && compareTo, since && binds tighter than ||.
            if (timeSlice == null ||
                    timeSlice.equals(emptyPosition) ||
                    isLastRoll ||
                    curRoll && timeSlice.compareTo(emptyPosition) > 0) {
                // Each placeholder passes its own markTrackingFired check before its impression is
                // sent.
                if (emptyAdInfo.markTrackingFired(TrackingEvent.TRACKING_IMPRESSION)) {
                    Logger.debugAll("ssp_ad_event_handler",
                            "handleEmptyTracking: itr : ", emptyPosition);
                    TrackingManager.getInstance().sendTrackings(
                            TrackingEvent.TRACKING_IMPRESSION, emptyAdInfo);
                } else {
                    Logger.debugAll("ssp_ad_event_handler",
                            "handleEmptyTracking: already sent");
                }
            }
        }
    }

    private void onAdImpression(AdInfo adInfo) {
        // Placeholder tracking runs only when this ad's impression passes its check.
        if (adInfo.markTrackingFired(TrackingEvent.TRACKING_IMPRESSION)) {
            Logger.debugAll("ssp_ad_event_handler", "onAdImpression: ad info: ",
                    adInfo.getAdIndex());
            TrackingManager.getInstance().sendTrackings(TrackingEvent.TRACKING_IMPRESSION, adInfo);
            handleEmptyTracking(adInfo, 0);
        }
    }

    private void onAdSeek(AdInfo adInfo) {
    }

    private void onAdStart(AdInfo adInfo) {
        // A roll ad's start also counts as its impression, which is sent before the start
        // tracking.
        if (AdType.ROLL.equals(adInfo.getAdType())) {
            onAdImpression(adInfo);
        }

        if (adInfo.markTrackingFired(TrackingEvent.TRACKING_START)) {
            Logger.debugAll("ssp_ad_event_handler",
                    "onAdStart tracking: ad info: ", adInfo.getAdIndex());
            TrackingManager.getInstance().sendTrackings(TrackingEvent.TRACKING_START, adInfo);
        }
        if (adInfo.markEventFired(PingbackEvent.AD_START)) {
            Logger.debugAll("ssp_ad_event_handler",
                    "onAdStart pingback: ad info: ", adInfo.getAdIndex());
            PingbackSender.getInstance().sendAdEvent(PingbackEvent.AD_START, adInfo);
        }
    }

    private void onAdStop(AdInfo adInfo) {
        // treat a stop within one second of the end as completion
        if (adInfo.getDuration() <= adInfo.getPlayDuration() + 1000) {
            // Example: duration 15000 and recorded progress 14200 satisfy 15000 <= 15200, so
            // completion fires here before the play-duration pingback.
            onAdComplete(adInfo);
        }

        if (adInfo.markEventFired(PingbackEvent.ST_VIDEO_PLAY_DURATION)) {
            Logger.debugAll("ssp_ad_event_handler",
                    "onAdStop pingback: ad info: ", adInfo.getAdIndex(),
                    ", duration: ", adInfo.getDuration(), ", progress", adInfo.getPlayDuration());

            PingbackSender.getInstance().sendStatisticsPingback(PingbackEvent.ST_VIDEO_PLAY_DURATION, adInfo, null);
        }

        // Only non-roll ads reset their fired state here; roll ads keep theirs.
        if (!AdType.ROLL.equals(adInfo.getAdType())) {
            adInfo.resetFiredEvents();
        }
    }

    private void onAdComplete(AdInfo adInfo) {
        if (adInfo.markTrackingFired(TrackingEvent.TRACKING_COMPLETE)) {
            Logger.debugAll("ssp_ad_event_handler",
                    "onAdComplete tracking: ad info: ", adInfo.getAdIndex());
            TrackingManager.getInstance().sendTrackings(TrackingEvent.TRACKING_COMPLETE, adInfo);
        }
        if (adInfo.markEventFired(PingbackEvent.AD_COMPLETE)) {
            Logger.debugAll("ssp_ad_event_handler",
                    "onAdComplete pingback: ad info: ", adInfo.getAdIndex());
            PingbackSender.getInstance().sendAdEvent(PingbackEvent.AD_COMPLETE, adInfo);
        }

        // For roll ads this runs on every call, including the one from onAdStop, so the inventory
        // pingback can repeat even when the completion sends above are held back by their checks.
        if (AdType.ROLL.equals(adInfo.getAdType())) {
            handleEmptyTracking(adInfo, 1);
        }
    }

    private void onAdTrueview(AdInfo adInfo) {
        if (adInfo.markTrackingFired(TrackingEvent.TRACKING_TRUEVIEW)) {
            Logger.debugAll("ssp_ad_event_handler", "onAdTrueview tracking: ad info: ",
                    adInfo.getAdIndex());
            // The extra is set before sending so the tracking carries type 1; the click path sends
            // the same event with type 2.
            adInfo.putExtra(StatKey.KEY_TRUEVIEW_TYPE, 1);
            TrackingManager.getInstance().sendTrackings(TrackingEvent.TRACKING_TRUEVIEW, adInfo);
        }
    }

    private void onAdClose(AdInfo adInfo) {
        if (adInfo.markTrackingFired(TrackingEvent.TRACKING_CLOSE)) {
            Logger.debugAll("ssp_ad_event_handler", "onAdClose tracking: ad info: ",
                    adInfo.getAdIndex());
            TrackingManager.getInstance().sendTrackings(TrackingEvent.TRACKING_CLOSE, adInfo);
        }
    }

    private void onAdSkip(AdInfo adInfo) {
        // Sent on every skip, with no fired-state check.
        PingbackSender.getInstance().sendStatisticsPingback(PingbackEvent.AD_SKIP, adInfo, null);
    }

    private void onAdFirstQuartile(AdInfo adInfo) {
        if (adInfo.markTrackingFired(TrackingEvent.TRACKING_1Q)) {
            Logger.debugAll("ssp_ad_event_handler",
                    "onAd1Q tracking: ad info: ", adInfo.getAdIndex());
            TrackingManager.getInstance().sendTrackings(TrackingEvent.TRACKING_1Q, adInfo);
        }
        if (adInfo.markEventFired(PingbackEvent.AD_1Q)) {
            Logger.debugAll("ssp_ad_event_handler",
                    "onAd1Q pingback: ad info: ", adInfo.getAdIndex());
            PingbackSender.getInstance().sendAdEvent(PingbackEvent.AD_1Q, adInfo);
        }
    }

    private void onAdMid(AdInfo adInfo) {
        if (adInfo.markTrackingFired(TrackingEvent.TRACKING_MID)) {
            Logger.debugAll("ssp_ad_event_handler",
                    "onAdMid tracking: ad info: ", adInfo.getAdIndex());
            TrackingManager.getInstance().sendTrackings(TrackingEvent.TRACKING_MID, adInfo);
        }
        if (adInfo.markEventFired(PingbackEvent.AD_MID)) {
            Logger.debugAll("ssp_ad_event_handler",
                    "onAdMid pingback: ad info: ", adInfo.getAdIndex());
            PingbackSender.getInstance().sendAdEvent(PingbackEvent.AD_MID, adInfo);
        }
    }

    private void onAdThirdQuartile(AdInfo adInfo) {
        if (adInfo.markTrackingFired(TrackingEvent.TRACKING_3Q)) {
            Logger.debugAll("ssp_ad_event_handler",
                    "onAd3Q tracking: ad info: ", adInfo.getAdIndex());
            TrackingManager.getInstance().sendTrackings(TrackingEvent.TRACKING_3Q, adInfo);
        }
        if (adInfo.markEventFired(PingbackEvent.AD_3Q)) {
            Logger.debugAll("ssp_ad_event_handler",
                    "onAd3Q pingback: ad info: ", adInfo.getAdIndex());
            PingbackSender.getInstance().sendAdEvent(PingbackEvent.AD_3Q, adInfo);
        }
    }

    private void onAdClick(AdInfo adInfo) {
        ClickArea clickArea = adInfo.getClickArea();
        // Clicks with no area, zero flags or an unknown click-through type are dropped before the
        // debounce time is updated.
        if (clickArea == null || clickArea.getFlags() == 0 ||
                ClickThroughType.UNKNOWN.equals(adInfo.getClickThroughType())) {
            Logger.debugAll("ssp_ad_event_handler",
                    "onAdClick: click invalid: ", clickArea);
            return;
        }

        // ignore clicks repeated within 500 ms
        long curTime = System.currentTimeMillis();
        // Example: a click 300 ms after the last accepted one is ignored, and the ignored click
        // does not move the timestamp.
        if (curTime - adInfo.getLastEventTime() <= 500) {
            return;
        }

        adInfo.setLastEventTime(curTime);
        adInfo.incrementPlayCount();

        // Routing is by priority: tracked click first, then statistics click, then close. A close
        // on a splash ad sends a statistics pingback; elsewhere it sends close tracking without
        // the fired-state check that onAdClose uses.
        if (clickArea.isTrackedClick()) {
            TrackingManager.getInstance().sendTrackings(TrackingEvent.TRACKING_CLICK, adInfo);
        } else if (clickArea.isStatisticsClick()) {
            PingbackSender.getInstance().sendStatisticsPingback(PingbackEvent.ST_CLICK, adInfo, null);
        } else if (ClickArea.CLOSE.equals(clickArea)) {
            if (AdType.SPLASH.equals(adInfo.getAdType())) {
                PingbackSender.getInstance().sendStatisticsPingback(PingbackEvent.ST_CLOSE, adInfo, null);
            } else {
                TrackingManager.getInstance().sendTrackings(TrackingEvent.TRACKING_CLOSE, adInfo);
            }
        } else {
            Logger.debugAll("ssp_ad_event_handler", "onAdClick: do nothing");
        }

        // 可跳过pre_roll: 发送trueview
        if (adInfo.isPreRollSkippable() && clickArea.isTrueViewClick()) {
            // Goes through the same TRACKING_TRUEVIEW check as onAdTrueview, but tagged with type
            // 2.
            if (adInfo.markTrackingFired(TrackingEvent.TRACKING_TRUEVIEW)) {
                Logger.debugAll("ssp_ad_event_handler", "onAdClick tr tracking: ad info: ",
                        adInfo.getAdIndex());
                adInfo.putExtra(StatKey.KEY_TRUEVIEW_TYPE, 2);
                TrackingManager.getInstance().sendTrackings(TrackingEvent.TRACKING_TRUEVIEW, adInfo);
            }
        } else {
            Logger.debugAll("ssp_ad_event_handler", "onAdClick: not need send true view tracking: ",
                    adInfo.isPreRollSkippable(), ", ", clickArea.isTrueViewClick());
        }
    }

    private void onAdConversion(AdInfo adInfo) {
        if (adInfo.markTrackingFired(TrackingEvent.TRACKING_CONVERSION)) {
            Logger.debugAll("ssp_ad_event_handler",
                    "onAdMid tracking: ad info: ", adInfo.getAdIndex());
            TrackingManager.getInstance().sendTrackings(TrackingEvent.TRACKING_CONVERSION, adInfo);
        }
    }
}
