/*
 * Robolectric tests of three utilities. StringUtils.getFileExtension keeps the dot, ignores a
 * query string and gives "" with no extension. CommonUtils.toInt returns the fallback for input
 * that is not an int. ViewVisibilityTracker calls onVisible once for a view already on screen when
 * tracking starts.
 */
package com.norvabex.sspsdk.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The SSP utilities no job's test reaches with these inputs. */
@RunWith(RobolectricTestRunner.class)
public class SspUtilsTest {

    @Test
    public void fileExtensionIsEmptyWhenThePathHasNone() {
        assertEquals(".png", StringUtils.getFileExtension("https://cdn.example.com/ads/icon.png?v=2"));
        assertEquals("", StringUtils.getFileExtension("https://cdn.example.com/ads/icon"));
        assertEquals("", StringUtils.getFileExtension("icon"));
    }

    @Test
    public void toIntFallsBackOnWhatDoesNotParse() {
        assertEquals(12, CommonUtils.toInt("12", 7));
        assertEquals(7, CommonUtils.toInt("1.5", 7));
        // 3000000000 is above Integer.MAX_VALUE (2147483647), so the fallback 7 comes back instead
        // of a wrapped value.
        assertEquals(7, CommonUtils.toInt(3000000000L, 7));
        assertEquals(7, CommonUtils.toInt("abc", 7));
    }

    @Test
    public void viewVisibleAtStartIsReportedOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view, new FrameLayout.LayoutParams(100, 100));
        // Idling first lays out the 100x100 view, so it is already visible when the tracker
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        int[] visible = new int[1];
        new ViewVisibilityTracker(view, 0.5f, 100).start(new ViewVisibilityTracker.Listener() {
            @Override
            public void onVisible() {
                visible[0]++;
            }

            @Override
            public void onInvisible() {
            }
        });
        // 500 ms gives the tracker time to check more than once; the count staying at 1 shows a
        // view that stays visible is not reported again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, visible[0]);
    }
}
