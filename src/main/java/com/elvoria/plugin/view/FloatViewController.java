/*
 * Holds one shared FloatNormalView, created on first use with the SDKContext context, and forwards
 * show, recommend and hide calls to it; hiding before any show creates the instance but removes
 * nothing.
 */
package com.elvoria.plugin.view;

import com.elvoria.common.framework.SDKContext;
import com.nearme.game.sdk.GameCenterSDK;

public class FloatViewController {

    /**
     * Shared across calls so that hide acts on the same windows that show added.
     */
    public static FloatNormalView mFloatWindow;

    public static void showOppoFloatWindow() {
        if (mFloatWindow == null) {
            mFloatWindow = new FloatNormalView(SDKContext.getInstance().getContext());
        }
        mFloatWindow.show();
    }

    public static void showRecommendWindow() {
        if (mFloatWindow == null) {
            mFloatWindow = new FloatNormalView(SDKContext.getInstance().getContext());
        }
        mFloatWindow.showRecommend();
    }

    public static void hideOppoFloatWindow() {
        if (mFloatWindow == null) {
            mFloatWindow = new FloatNormalView(SDKContext.getInstance().getContext());
        }
        mFloatWindow.hide();
    }

    // oppo跳转到休闲专区
    public static void jumpLeisureSubject() {
        GameCenterSDK.getInstance().jumpLeisureSubject();
    }
}
