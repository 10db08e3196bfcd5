/*
 * Static visibility tests used to decide whether a view counts as shown. isVisible runs
 * checkVisibility, which tries in turn screen power, view shown, minimum size and visible-area
 * percentage, and returns the code of the first test that fails or 0 when all pass; any throwable
 * is treated as not visible.
 */
package com.norvabex.sspsdk.ssp.banner;

import android.content.Context;
import android.graphics.Rect;
import android.os.PowerManager;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ShowChecker {
    /**
     * Calls PowerManager.isScreenOn by reflection; a missing PowerManager gives false, while a
     * reflection failure gives def.
     */
    public static boolean isScreenOn(Context context, boolean def) {
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            Method method = null;
            if (powerManager != null) {
                method = powerManager.getClass().getMethod("isScreenOn");
            }
            Object result = null;
            if (method != null) {
                result = method.invoke(powerManager);
            }
            if (result == null) {
                result = false;
            }
            return (boolean) result;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return def;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return def;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return def;
        }
    }

    private static boolean isViewShown(View view) {
        return view != null && view.isShown();
    }

    private static boolean hasEnoughArea(View view, int minArea) {
        if (view == null) {
            return false;
        }
        if (view.getVisibility() != View.VISIBLE || view.getParent() == null) {
            return false;
        }
        boolean show = false;
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }
        // Products are taken as long so large views cannot overflow int.
        long visibleArea = (long) rect.height() * rect.width();
        long viewArea = (long) view.getHeight() * view.getWidth();
        // A view not yet laid out has zero area and would otherwise pass the comparison below
        // trivially.
        if (viewArea <= 0) {
            return false;
        }
        // Compares percentages without division: a 200x100 view with 200x50 visible gives
        // 10000*100 = 1000000 against 50*20000 = 1000000, which passes at minArea 50.
        if (visibleArea * 100 >= minArea * viewArea) {
            show = true;
        }
        return show;
    }

    /**
     * Checks that the view is at least minSize wide and minSize high.
     */
    private static boolean isLargeEnough(View view, int minSize) {
        int minWidth = minWidth(view, minSize);
        int minHeight = minHeight(view, minSize);
        return view.getWidth() >= minWidth
                && view.getHeight() >= minHeight;
    }

    private static int checkVisibility(View view, int minArea, int minSize) throws Throwable {
        Context context = view.getContext();
        // Screen-off is checked first, so it returns 4 whatever the view's state.
        if (!isScreenOn(context, false)) {
            return 4;
        } else if (!isViewShown(view)) {
            return 1;
        } else if (!isLargeEnough(view, minSize)) {
            return 6;
        } else if (!hasEnoughArea(view, minArea)) {
            return 3;
        } else {
            return 0;
        }
    }

    public static boolean isVisible(View view, int minArea, int minSize) {
        try {
            return checkVisibility(view, minArea, minSize) == 0;
        } catch (Throwable ignore) {
        }
        return false;
    }

    /**
     * Returns the requested minimum unchanged, as does minHeight; the view argument is not used.
     */
    private static int minWidth(View view, int minWidth) {
        return minWidth;
    }

    private static int minHeight(View view, int minHeight) {
        return minHeight;
    }
}
