/*
 * Lists four reward-view orientations, each combining a view orientation with a screen
 * orientation, and holds a private code from 1 to 4 for each.
 */
package com.norvabex.sspsdk.constants;

public enum AwardOrientation {
    QY_AWARDVIEW_PORTRAIT_IN_PORTRAIT(1),

    QY_AWARDVIEW_LANDSCAPE_IN_PORTRAIT(2),

    QY_AWARDVIEW_LANDSCAPE_IN_LANDSCAPE(3),

    QY_AWARDVIEW_PORTRAIT_IN_LANDSCAPE(4);

    public static AwardOrientation[] cloneValues() {
        return AwardOrientation.values().clone();
    }

    private final int code;


    private AwardOrientation(int code) {
        this.code = code;
    }

}
