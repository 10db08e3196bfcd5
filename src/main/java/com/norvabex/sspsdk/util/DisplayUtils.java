/*
 * Reads screen and display metrics from a Context and converts values between dp and pixels using
 * the display density. It can also hide the navigation and status bars on an Activity. Screen
 * sizes are read in two ways. getScreenSize and getRealScreenHeight use the WindowManager's
 * default display, with full real metrics on API 17 and above. The other getters read the resource
 * display metrics.
 */
package com.norvabex.sspsdk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

/**
 * Utils of display metrics
 */
public class DisplayUtils {

    /**
     * Gets real sized screen resolution.
     *
     * @return width,height pair
     */
    public static Pair<Integer, Integer> getScreenSize(Context context) {
        // On API 17 and above, getRealMetrics includes system bar areas. Below that, getMetrics
        // gives the application area. Without a WindowManager the result is (0, 0).
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                display.getRealMetrics(metrics);
            else
                display.getMetrics(metrics);
            return new Pair(metrics.widthPixels, metrics.heightPixels);
        }
        return new Pair(0, 0);
    }

    public static int getDensityDpi(Context context) {
        // These resource-based getters may report a smaller area than getScreenSize, because they
        // do not use the real display metrics.
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dpVal) {
        // Adds 0.5 and truncates to round. For example, 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28.0, so 28 px.
        return (int) (0.5F + dpVal * context.getResources().getDisplayMetrics().density);
    }

    /**
     * dp to px
     *
     * @return int
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same formula as dp2px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Scales the value by the density and back, adding a rounding offset at each step.
     *
     * @return float
     */
    public static float px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Traced with density 2.0 and 100 px: (200 + 0.5) / 2 + 0.5 gives 100.75.
        return (pxValue * scale + 0.5f) / scale + 0.5f;
    }

    /**
     * Hide bottom ui menu
     */
    public static void hideBottomUIMenu(Activity activity) {
        if (null == activity) {
            Logger.debug("hideBottomUIMenu: not activity");
            return;
        }
        try {
            // Before KitKat, only the hide-navigation flag is set, because the immersive and
            // layout flags below need newer APIs.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                View v = activity.getWindow().getDecorView();
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else {
                //for new api versions.
                View decorView = activity.getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
                decorView.setSystemUiVisibility(uiOptions);
                int windowFlags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                    // From Lollipop on, the window must draw the system bar backgrounds for the
                    // transparent status bar colour to take effect.
                    windowFlags = windowFlags | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
                }
                activity.getWindow().addFlags(windowFlags);
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, so callers get no sign that the bars were not
            // hidden.
            e.printStackTrace();
        }
    }

    /**
     * getRealScreenHeight
     *
     * @return int
     */
    public static int getRealScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Returns 0 without a WindowManager; otherwise it gives the same height that getScreenSize
        // gives.
        if (null == windowManager) {
            return 0;
        }
        final Display defaultDisplay = windowManager.getDefaultDisplay();
        final DisplayMetrics dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            defaultDisplay.getRealMetrics(dm);
        } else {
            defaultDisplay.getMetrics(dm);
        }
        return dm.heightPixels;
    }

    /**
     * Get status bar height.
     */
    public static float getStatusBarHeight(Context context) {
        // Looks up the platform's status bar dimension by name. If that resource is missing the
        // height is 0, and the whole-pixel size is returned as a float.
        int resourceId = context.getApplicationContext().getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        int result = 0;
        if (resourceId > 0) {
            result = context.getApplicationContext().getResources()
                    .getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
