/*
 * Checks under Robolectric that FloatViewController's static show and hide calls add and remove
 * views on the current activity's window manager. It also checks that OppoFloating attaches one
 * window and afterwards only changes its visibility. Each test counts views through the windows
 * helper and compares against the size taken before anything was shown, so windows the activity
 * adds itself do not affect the result.
 */
package com.elvoria.plugin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatViewControllerTest {

    /**
     * Views attached through this activity's WindowManager, as recorded by its Robolectric shadow.
     */
    private static List<View> windows(Activity activity) {
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    // Windows go on the activity that SDKContext follows; hide removes all that show added (M15).
    @Test
    public void contactAndRecommendWindowsShowAndHide() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // mFloatWindow is static and outlives a single test, so it is cleared here; the contains
        // check after showOppoFloatWindow then tests the view that call assigns.
        FloatViewController.mFloatWindow = null;
        int before = windows(activity).size();

        FloatViewController.showOppoFloatWindow();
        assertTrue(windows(activity).contains(FloatViewController.mFloatWindow));
        FloatViewController.showRecommendWindow();
        // Two shows add exactly two views in all: one for the contact window and one for the
        // recommend window.
        assertEquals(before + 2, windows(activity).size());

        // Walks down the first child three levels, from the float window's root to the contact
        // entry; a change to the window's view nesting has to be matched here.
        View contact = ((ViewGroup) ((ViewGroup) FloatViewController.mFloatWindow.getChildAt(0)).getChildAt(0)).getChildAt(0);
        contact.performClick();
        // Runs what the click queued on the main looper before the latest toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals("联系方式：support@example.com", ShadowToast.getTextOfLatestToast());

        FloatViewController.hideOppoFloatWindow();
        // One hide takes away both windows, and the show after it brings the count back to two
        // above the start, so shows still add windows after a hide.
        assertEquals(before, windows(activity).size());
        FloatViewController.showRecommendWindow();
        assertEquals(before + 2, windows(activity).size());
        controller.pause().stop().destroy();
    }

    // OppoFloating attaches once, then only toggles visibility.
    @Test
    public void oppoFloatingTogglesVisibility() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        OppoFloating floating = new OppoFloating(activity);
        int before = windows(activity).size();
        floating.show();
        assertEquals(View.VISIBLE, floating.getVisibility());
        floating.hide();
        assertEquals(View.GONE, floating.getVisibility());
        floating.show();
        assertEquals(View.VISIBLE, floating.getVisibility());
        // show, hide, show leaves only one extra window, so the second show reuses the view the
        // first one attached rather than adding another.
        assertEquals(before + 1, windows(activity).size());
        controller.pause().stop().destroy();
    }
}
