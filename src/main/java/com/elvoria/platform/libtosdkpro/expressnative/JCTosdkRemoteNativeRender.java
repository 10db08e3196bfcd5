/*
 * Renders a native ad by building an empty RelativeLayout in createView and, in renderAdView,
 * filling it with the ad's media view on an opaque white background, only for express ads.
 */
package com.elvoria.platform.libtosdkpro.expressnative;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.addthree.nativead.api.ATNativeAdRenderer;
import com.addthree.nativead.unitgroup.api.CustomNativeAd;

public class JCTosdkRemoteNativeRender implements ATNativeAdRenderer<CustomNativeAd> {

    /**
     * Set by createView and used by renderAdView, so createView must run first on the same
     * instance.
     */
    public RelativeLayout mNativeRenderView;

    @Override
    public View createView(Context context, int maxWidth) {
        mNativeRenderView = new RelativeLayout(context);
        return mNativeRenderView;
    }

    @Override
    public void renderAdView(View view, CustomNativeAd customNativeAd) {
        // Non-express ads leave the created layout empty.
        if (customNativeAd.isNativeExpress()) {
            View adMediaView = customNativeAd.getAdMediaView(view, view.getWidth());
            if (adMediaView != null) {
                // Detached first because addView throws if the media view still has a parent.
                removeViewFromParent(adMediaView);

                mNativeRenderView.removeAllViews();
                mNativeRenderView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                mNativeRenderView.addView(adMediaView);
            }
        }
    }

    private static void removeViewFromParent(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
