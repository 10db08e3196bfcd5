package com.addthree.nativead.unitgroup.api;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the ad network SDK's ad-source native ad: an express ad whose media view is a plain
 * creative (the placement id on a solid colour) of the loaded height.
 */
public class CustomNativeAd {
    private final String placementId;
    private final int height;

    public CustomNativeAd(String placementId, int height) {
        this.placementId = placementId;
        this.height = height;
    }

    public boolean isNativeExpress() {
        return true;
    }

    /** args: the view the ad goes into, then its width in px (0: as wide as that view). */
    public View getAdMediaView(Object... args) {
        View parent = (View) args[0];
        int width = args.length > 1 && args[1] instanceof Integer && (Integer) args[1] > 0 ? (Integer) args[1] : ViewGroup.LayoutParams.MATCH_PARENT;
        TextView creative = new TextView(parent.getContext());
        creative.setText(placementId);
        creative.setTextColor(Color.WHITE);
        creative.setBackgroundColor(Color.parseColor("#FF009688"));
        creative.setLayoutParams(new ViewGroup.LayoutParams(width, height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
        return creative;
    }
}
