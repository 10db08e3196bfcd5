/*
 * Builds a splash ad screen as a FrameLayout. bindCreative picks an overlay layout from the
 * creative JSON's "interactiveStyle" field, then inserts the video or image creative at index 0 so
 * it sits beneath that overlay. The creative comes from a cached file when one exists, otherwise
 * from the network URL. Taps on the creative, countdown and banners all go through one debounced
 * onTouch, which reports a close or graphic click to the weakly held ClickCallback. Readiness of
 * the creative (video prepared, image loaded or cached) goes to the same callback's onStatus. Each
 * bindCreative call inflates and adds views again without removing earlier ones.
 */
package com.norvabex.sspsdk.ssp.banner;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.imageview.QYNiceImageView;
import com.norvabex.sspsdk.component.media.CacheFileUtils;
import com.norvabex.sspsdk.component.media.CreativeCacheManager;
import com.norvabex.sspsdk.component.media.VideoPlayerView;
import com.norvabex.sspsdk.constants.ClickArea;
import com.norvabex.sspsdk.ssp.ad.AdInfo;
import com.norvabex.sspsdk.util.CommonUtils;
import com.norvabex.sspsdk.util.DisplayUtils;
import com.norvabex.sspsdk.util.FileUtils;
import com.norvabex.sspsdk.util.Logger;
import com.norvabex.sspsdk.util.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 开屏View
 */
class SplashView extends FrameLayout implements View.OnTouchListener, ResultCallback {

    private static final String TAG = "ssp_splash";

    // 交互样式
    private static final int STYLE_TITLE = 0;
    /**
     * These values match the creative JSON's interactiveStyle field; an unknown value inflates no
     * overlay, but the creative is still added.
     */
    private static final int STYLE_BTN = 1;
    private static final int STYLE_FULL = 2;

    /**
     * Held weakly, so this view does not keep the callback alive; the caller needs its own strong
     * reference, or click and countdown notifications are silently dropped once it is collected.
     */
    private WeakReference<ClickCallback> callbackRef;

    // view
    private VideoPlayerView creativeView; // 广告创意
    /**
     * Stays null for the button and full-screen styles when not skippable, and for unknown styles;
     * updateCountdown then does nothing, and onTouch never sees a skip tap.
     */
    private TextView countdownView; // 倒计时

    // data
    private boolean skippable = true;
    /**
     * Overwritten by bindCreative; onTouch reads it to decide whether title-style taps outside the
     * two banners are reported.
     */
    private int interactiveStyle = STYLE_BTN;

    /// 点击事件过滤
    private volatile long lastClickTime = 0L;

    public SplashView(Context context) {
        super(context);
        creativeView =  null;
    }

    /**
     * Replaces any earlier callback.
     */
    public void setCallback(ClickCallback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    /**
     * 暂停视频播放
     */
    void pauseVideo() {
        // Does nothing until addAdCreative has created a video player; image creatives leave
        // creativeView null, so pause, mute and resume are all no-ops for them.
        if (creativeView != null) {
            creativeView.pause();
        }
    }

    /**
     * 静音播放模式
     */
    void muteVideo() {
        if (creativeView != null) {
            creativeView.setMute(true);
        }
    }

    /**
     * 恢复视频播放
     */
    void resumeVideo() {
        if (creativeView != null) {
            creativeView.resume();
        }
    }

    /**
     * 绑定开屏广告
     *
     * @param adInfo   广告
     * @param skip 是否跳过
     * @param logoResId 产品logo
     */
    public void bindCreative(AdInfo adInfo, boolean skip, int logoResId) {
        Logger.debugAll(TAG, "onBand: creative url", adInfo.getCreativeUrl());
        // Must be set before the show methods run, because the button and full-screen layouts only
        // look up the countdown view when skippable is true.
        this.skippable = skip;
        // A missing or non-numeric interactiveStyle value falls back to the button style through
        // optInt's default.
        interactiveStyle = adInfo.getCreativeObject().optInt("interactiveStyle", STYLE_BTN);
        switch (interactiveStyle) {
            case STYLE_BTN:
                showButtonBanner(adInfo.getCreativeObject(), logoResId);
                break;
            case STYLE_TITLE:
                showTitleBanner(adInfo.getCreativeObject(), logoResId);
                break;
            case STYLE_FULL:
                showFullScreen(adInfo.getCreativeObject(), logoResId);
                break;
            default:
                // do nothing
                break;
        }
        // Runs even for unknown styles, so the creative still shows with no overlay; index 0
        // places it under any overlay inflated just above.
        addAdCreative(adInfo.getCreativeUrl(), adInfo.getRenderType());
    }

    /**
     * 更新倒计时
     *
     * @param time 倒计时时长
     */
    public void updateCountdown(int time) {
        if (countdownView == null) {
            return;
        }
        countdownView.setVisibility(VISIBLE);
        // Zero and negative values both render as 0; e.g. time 3 with skippable shows "3 跳过",
        // while time -1 shows "0 跳过".
        if (time > 0) {
            countdownView.setText(skippable ? "" + time + " 跳过" : "" + time);
        } else {
            countdownView.setText(skippable ? "0 跳过" : "0");
        }
    }

    /**
     * 添加广告创意
     *
     * @param url    网络文件路径
     * @param type 文件类型
     */
    private void addAdCreative(String url, String type) {
        // Only "video", "image" and "html" are recognised; any other type, including null, adds no
        // creative, and nothing reports readiness.
        if ("video".equals(type)) {
            creativeView = new VideoPlayerView(getContext(), 0);
            String path = CreativeCacheManager.getInstance().getCachedPath(url, type);
            // Three cases: no cache entry plays the URL, an existing cached file plays locally,
            // and a cache entry whose file is gone falls back to the URL.
            if (path == null) {
                creativeView.setVideoPath(url);
            } else if(new File(path).exists()) {
                Logger.debugAll(TAG, "addAdCreative: use local file");
                creativeView.setVideoPath(path);
            } else {
                Logger.debugAll(TAG, "addAdCreative: file is not null but not exists");
                creativeView.setVideoPath(url);
            }
            creativeView.prepare();
            // Index 0 puts the video beneath the overlay inflated by bindCreative.
            addView(creativeView, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            creativeView.setOnTouchListener(this);
            creativeView.setOnPreparedListener(this::onVideoPrepared);
            // When the cache returned any path, even one whose file no longer exists, that path is
            // what the error handler purges; with no cache entry, the URL itself is passed.
            creativeView.setOnErrorListener((mp, what, extra) -> onVideoError(path == null ? url : path, type, mp, what, extra));
        } else if ("image".equals(type)) {
            String path = CreativeCacheManager.getInstance().getCachedPath(url, type);
            ImageView creative = null;
            // A blank or missing cache entry loads from the network; setLoadCallback(this)
            // registers this view, so its onSuccess forwards the loader's value as the readiness
            // status.
            if (StringUtils.isBlank(path) || !FileUtils.fileExists(path)) {
                QYNiceImageView niceImageView = new QYNiceImageView(getContext());
                creative = niceImageView;
                niceImageView.setImageUrl(url);
                niceImageView.setLoadCallback(this);
            } else {
                File file = new File(path);
                Logger.debugAll(TAG, "addAdCreative: use local file");
                creative = new ImageView(getContext());
                creative.setImageURI(Uri.fromFile(file));
                // The cached image is ready at once, like a loaded network image.
                notifyCountdown(1);
            }
            // Center crop fills the whole view, trimming the edges of images whose aspect ratio
            // differs from the screen's.
            creative.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(creative, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            creative.setOnTouchListener(this);
        } else if ("html".equals(type)) {
            // Html creatives are not rendered here; only an error log is written.
            Log.e(TAG, "interactiveStyle_1: error type");
        }
    }

    /**
     * 视频播放准备完成回调
     *
     * @param mp mp
     */
    private void onVideoPrepared(MediaPlayer mp) {
        Logger.debugAll(TAG, "onPrepared: ", mp.getVideoHeight(), "*", mp.getVideoWidth());
        // The decoded video size is only known once the player is prepared, so the resize has to
        // wait for this callback.
        resizeLayout(mp.getVideoWidth(), mp.getVideoHeight());
        notifyCountdown(1);
    }

    /**
     * 视频播放失败回调
     *
     * @param url 本地缓存文件路径(无缓存时为网络地址)
     * @param type  文件类型
     * @param mp  MediaPlayer实例
     * @param what 失败回调类型
     * @param extra 额外信息
     */
    private static boolean onVideoError(String url, String type, MediaPlayer mp, int what, int extra) {
        // The what and extra codes are not inspected; every error removes the cache record and
        // deletes the file, and the false result is returned to the player as not handled.
        File file = new File(url);
        CreativeCacheManager.getInstance().removeCache(file, type);
        CacheFileUtils.deleteFile(file);
        return false;
    }

    /**
     * 显示文字类型下载信息
     *
     * @param creativeObject 广告创意
     * @param logoResId       产品logo
     */
    private void showTitleBanner(JSONObject creativeObject, int logoResId) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_qy_splash_screen_normal, this, true);
        // init view
        RelativeLayout titleBanner = findViewById(R.id.qy_splash_normal_title_banner);
        FrameLayout logoBanner = findViewById(R.id.qy_splash_normal_logo_banner);
        ImageView logo = findViewById(R.id.qy_splash_normal_logo);
        // Without a logo, the logo banner stays in place but is faded to 20% opacity.
        if (logoResId != 0) {
            logo.setImageResource(logoResId);
        } else {
            logoBanner.setAlpha(0.2f);
        }
        TextView titleView = findViewById(R.id.qy_splash_tittle);
        titleView.setText(creativeObject.optString("clickTitle"));
        TextView descriptionView = findViewById(R.id.qy_splash_dsc);
        descriptionView.setText(creativeObject.optString("clickDescription"));
        // The title style always binds the countdown, even when not skippable; onTouch then
        // ignores taps on it, since it is neither the skip case nor one of the two banners.
        countdownView = findViewById(R.id.qy_splash_countdown);
        // show view
        titleBanner.setVisibility(VISIBLE);
        // init touch listener
        countdownView.setOnTouchListener(this);
        // Only these two banners are click areas in the title style; taps on the creative itself
        // are filtered out in onTouch.
        titleBanner.setOnTouchListener(this);
        logoBanner.setOnTouchListener(this);
    }

    /**
     * 显示按钮类型下载信息
     *
     * @param creativeObject 广告创意
     * @param logoResId       产品logo
     */
    private void showButtonBanner(JSONObject creativeObject, int logoResId) {
        // Uses the same layout as the title style but shows the button banner instead of the title
        // banner.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_qy_splash_screen_normal, this, true);
        // init view
        LinearLayout buttonBanner = findViewById(R.id.qy_splash_normal_btn_banner);
        FrameLayout logoBanner = findViewById(R.id.qy_splash_normal_logo_banner);
        ImageView logo = findViewById(R.id.qy_splash_normal_logo);
        if (logoResId != 0) {
            logo.setImageResource(logoResId);
        } else {
            logoBanner.setAlpha(0.2f);
        }
        buttonBanner.setVisibility(VISIBLE);
        // The countdown is only wired up when skippable, so a non-skippable button splash never
        // shows countdown text.
        if (this.skippable) {
            countdownView = findViewById(R.id.qy_splash_countdown);
            countdownView.setOnTouchListener(this);
        }
        // init touch listener
        buttonBanner.setOnTouchListener(this);
    }

    /**
     * 显示全屏类型下载信息
     *
     * @param creativeObject 广告创意
     * @param logoResId       产品logo
     */
    private void showFullScreen(JSONObject creativeObject, int logoResId) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_qy_splash_screen_full, this, true);
        // The full-screen style uses the bottom countdown view.
        if (this.skippable) {
            countdownView = findViewById(R.id.qy_splash_countdown_bottom);
            countdownView.setOnTouchListener(this);
        }
        ImageView logo = findViewById(R.id.qy_splash_full_logo);
        // With no logo, the image view keeps whatever the layout gives it; unlike the other
        // styles, no fade is applied.
        if (logoResId != 0) {
            logo.setScaleType(ImageView.ScaleType.FIT_XY);
            logo.setImageResource(logoResId);
        }
    }

    /**
     * 监听广告点击事件
     *
     * @param clickData 广告点击上报数据
     */
    private void notifyClick(ClickData clickData) {
        // Both notify methods return quietly when no callback was set or the referenced callback
        // has been collected.
        if (callbackRef == null) {
            return;
        }
        ClickCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onClick(clickData);
        }
    }

    /**
     * 监听广告倒计时事件
     *
     * @param time 广告剩余时间
     */
    private void notifyCountdown(int time) {
        if (callbackRef == null) {
            return;
        }
        ClickCallback callback = callbackRef.get();
        if (callback != null) {
            // Countdown values travel through onStatus, while clicks use onClick; receivers must
            // tell them apart by method, not payload.
            callback.onStatus(time);
        }
    }

    /**
     * 调整播放画面大小，使填充整个屏幕
     *
     * @param vWidth  视频宽度
     * @param vHeight 视频高度
     */
    private void resizeLayout(int vWidth, int vHeight) {
        // The video is scaled to cover the screen: the larger of the two ratios is used, so one
        // side matches the screen and the other overflows, centered. E.g. a 1080x2340 screen and a
        // 720x1280 video give ratios 1.5 and 1.828, so the render view becomes 1316x2340.
        int containerWidth = DisplayUtils.getDisplayWidth(this.getContext());
        float containerHeight = DisplayUtils.getRealScreenHeight(this.getContext());
        Logger.debugAll(TAG, "resizeLayout: ", containerWidth, "*", containerHeight);
        // 放大比例
        double scale = Math.max(containerWidth * 1.0 / vWidth, containerHeight * 1.0 / vHeight);
        View child = creativeView.getRenderView();
        // The cast requires the render view's parent to use FrameLayout.LayoutParams, which is
        // what LayoutParams resolves to inside this class.
        FrameLayout.LayoutParams params = (LayoutParams) child.getLayoutParams();
        params.gravity = Gravity.CENTER;
        // Adding 0.5 rounds to the nearest pixel before the int cast truncates.
        params.width = (int)(vWidth * scale + 0.5);
        params.height = (int)(vHeight * scale + 0.5);
        child.setLayoutParams(params);

        Logger.debugAll(TAG, "video scale= ", scale,
                ";width=", vWidth, "->", params.width,
                ";height=", vHeight, "->", params.height);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is acted on, and every path returns false, leaving the event
        // unconsumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long currClickTime = System.currentTimeMillis();
            // A down within 500 ms of the last accepted one is dropped. The timestamp is shared by
            // all views, so a creative tap followed by a skip tap 300 ms later reports only the
            // first.
            if (currClickTime - lastClickTime < 500L) {
                return false;
            }
            lastClickTime = currClickTime;
            // 1. 点击跳过
            if (skippable && v == countdownView) {
                notifyClick(new ClickData.Builder().setClickArea(ClickArea.CLOSE).build());
                return false;
            }

            // In the title style, a down on the creative (not a banner id) makes creativeArea true
            // and nothing is reported, while a down on the title banner reports GRAPHIC; button
            // and full styles report every accepted down.
            int viewId = v.getId();
            // 上报的点击区域是否为创意点击区域, 单按钮、全屏时不区分创意点击区域
            boolean creativeArea = interactiveStyle == STYLE_TITLE &&
                    viewId != R.id.qy_splash_normal_title_banner &&
                    viewId != R.id.qy_splash_normal_logo_banner;
            // 2. 点击创意
            if (!creativeArea) {
                // The view's rectangle description and the raw screen coordinates travel with the
                // click.
                notifyClick(new ClickData.Builder()
                        .setViewTag(CommonUtils.describeViewRect(v))
                        .setClickArea(ClickArea.GRAPHIC)
                        .setPosition(event.getRawX(), event.getRawY())
                        .build());
            }
        }
        return false;
    }


    @Override
    public void onSuccess(Object data) {
        // data must be an Integer; another type throws ClassCastException, and null throws
        // NullPointerException when notifyCountdown unboxes it.
        onCountdown((Integer) data);
    }

    public void onCountdown(Integer time) {
        notifyCountdown(time);
    }
}
