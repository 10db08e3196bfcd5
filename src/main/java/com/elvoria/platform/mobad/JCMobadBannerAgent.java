/*
 * Wraps one loaded BannerAd and places its view on screen. show reads size and placement from a
 * JSON string, caches the SDK's ad view and adds it inside a new FrameLayout on the activity's
 * content. visible and gone toggle that cached view, and destroy removes it again.
 */
package com.elvoria.platform.mobad;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.heytap.msp.mobad.api.ad.BannerAd;
import com.elvoria.base.api.JCChannel;
import com.elvoria.base.api.agent.PluginBannerAgent;
import com.elvoria.common.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JCMobadBannerAgent extends PluginBannerAgent<BannerAd> {

    /**
     * Set only by show, so visible, gone and destroy do nothing until a banner has been shown.
     */
    private View mBannerView;

    JCMobadBannerAgent(BannerAd agent, String adid, JCChannel channel) {
        super(agent);
        setAdid(adid);
        setJCChannel(channel);
    }

    @Override
    public boolean isReady() {
        // Ready once the SDK has produced an ad view for this banner.
        return mAgent != null && mAgent.getAdView() != null;
    }

    @Override
    public void show(Activity activity, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optInt yields 0 for a missing key, so an absent width or height becomes 0 before
            // dip2px.
            int width = CommonUtil.dip2px(activity, jsonObject.optInt("width"));
            int height = CommonUtil.dip2px(activity, jsonObject.optInt("height"));
            // Any location other than "top", including none, places the banner at the bottom.
            boolean isTop ="top".equals(jsonObject.optString("location")); //添加的位置
            int topMargin = jsonObject.optInt("topmargin");

            // Without an ad view nothing is added; malformed JSON is printed and likewise adds
            // nothing.
            if (mAgent == null || mAgent.getAdView() == null)
                return;


            mBannerView = mAgent.getAdView();
            addBannerToActivity(activity, width, height, isTop, topMargin);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getBannerView() {
        // Reads the SDK's view directly instead of the field cached by show.
        return mAgent.getAdView();
    }

    private void addBannerToActivity(Activity activity, int width, int height, boolean isTop, int topMargin) {
        try {
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            final int screenWidth = displayMetrics.widthPixels;
            FrameLayout frameLayout = new FrameLayout(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Centers the banner horizontally, e.g. a 1080-pixel screen and a 600-pixel width give
            // a left margin of 240.
            params.leftMargin = (screenWidth - width) / 2;
            params.height = height;

            //增加偏移
            if (!isTop) {
                params.gravity = Gravity.BOTTOM | Gravity.START;
                // At the bottom, the "topmargin" value is used as the gap from the bottom edge.
                params.bottomMargin = CommonUtil.dip2px(activity, topMargin);
            } else {
                params.topMargin = CommonUtil.dip2px(activity, topMargin);
            }
            frameLayout.setLayoutParams(params);
            // Alpha 00 makes the container fully transparent.
            frameLayout.setBackgroundColor(Color.parseColor("#00FF0000"));
            frameLayout.addView(mBannerView);

            // The same params go to the container and to addContentView; any exception in this
            // method is swallowed, leaving the banner unattached.
            activity.addContentView(frameLayout, params);

        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void visible() {
        if (mBannerView != null) {
            mBannerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void gone() {
        if (mBannerView != null) {
            mBannerView.setVisibility(View.GONE);
        }
    }

    /**
     * A view with no parent, because it was never shown or was already removed, makes this a
     * no-op.
     */
    @Override
    public void destroy() {
        // The ad view is detached, and its FrameLayout container is taken out of the activity.
        if (mBannerView != null && mBannerView.getParent() != null) {
            ViewGroup container = (ViewGroup) mBannerView.getParent();
            container.removeView(mBannerView);
            if (container.getParent() != null) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
        }
    }
}
