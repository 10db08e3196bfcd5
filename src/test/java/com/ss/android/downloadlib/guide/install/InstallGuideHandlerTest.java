/*
 * Robolectric tests of InstallGuideHandler and InstallGuideActivity. canShowInstallGuide needs an
 * install-guide config in GlobalInfo and then passes once per download id. showInstallGuide
 * reports an "install_guide_show" event and starts the guide activity with the download id. The
 * activity counts its install button down from 3 seconds, then removes its container, finishes and
 * calls the callback once. Tapping the button does the same at once. Each test gets the
 * application context and an empty config from setUp; open() turns the started intent into a live
 * activity.
 */
package com.ss.android.downloadlib.guide.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.downloadad.core.model.AdDownloadModel;
import com.ss.android.downloadlib.R;
import com.ss.android.downloadlib.core.GlobalInfo;
import com.ss.android.downloadlib.event.EventReporter;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.Map;

// A plain application: under the manifest's ELVORIAApplication the activities left started here would keep
// SDKContext's foreground count up for later tests.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstallGuideHandlerTest {
    private final InstallGuideHandler handler = new InstallGuideHandler();
    /**
     * Counts callback calls; JUnit makes a new instance for each test, so it starts at 0 every
     * time.
     */
    private int answers;

    @Before
    public void setUp() {
        GlobalInfo.setContext(RuntimeEnvironment.getApplication());
        // Every test starts with a config set; the test that needs none clears it itself.
        GlobalInfo.setInstallGuideConfig(new JSONObject());
    }

    @Test
    public void canShowNeedsConfigThenOncePerDownload() {
        final DownloadInfo info = new DownloadInfo(101);
        GlobalInfo.setInstallGuideConfig(null);
        assertFalse(handler.canShowInstallGuide(info));
        // with no config the checker was not asked, so the first check with one still passes
        GlobalInfo.setInstallGuideConfig(new JSONObject());
        assertTrue(handler.canShowInstallGuide(info));
        // A second check for the same download id fails, while a new id (102) passes.
        assertFalse(handler.canShowInstallGuide(info));
        assertTrue(handler.canShowInstallGuide(new DownloadInfo(102)));
    }

    @Test
    public void showReportsEventAndOpensGuideScreen() {
        handler.showInstallGuide(new DownloadInfo(201), this::answer);
        final List<Map.Entry<String, AdDownloadModel>> reported = EventReporter.getReported();
        // The last reported entry is the one from this call, whatever was reported before.
        final Map.Entry<String, AdDownloadModel> last = reported.get(reported.size() - 1);
        assertEquals("install_guide_show", last.getKey());
        assertEquals(201, last.getValue().getDownloadId());
        final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InstallGuideActivity.class.getName(), intent.getComponent().getClassName());
        // The default -1 makes a missing extra fail the check rather than match.
        assertEquals(201, intent.getIntExtra("download_id", -1));
    }

    @Test
    public void countdownTicksDownThenDismissesAndInstalls() {
        final Activity activity = open(301);
        final TextView button = activity.findViewById(R.id.install_guide_install);
        // The text reads "install now 3 seconds" and drops by one each second after that.
        assertEquals("立即安装 3 秒", button.getText().toString());
        idle(400);
        final View container = activity.findViewById(R.id.install_guide_container);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) container.getLayoutParams()).bottomMargin);
        idle(1000);
        assertEquals("立即安装 2 秒", button.getText().toString());
        idle(1000);
        assertEquals("立即安装 1 秒", button.getText().toString());
        // No callback while the countdown runs.
        assertEquals(0, answers);
        idle(1000);
        // At 3400 ms the third tick has ended the countdown: the container is gone, the callback
        // ran once and the activity is finishing.
        assertNull(activity.findViewById(R.id.install_guide_container));
        assertEquals(1, answers);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installButtonAnswersCallbackOnce() {
        final Activity activity = open(401);
        idle(400);
        activity.findViewById(R.id.install_guide_install).performClick();
        idle(0);
        assertEquals(1, answers);
        assertTrue(activity.isFinishing());
        assertNull(activity.findViewById(R.id.install_guide_container));
        // Idling past the time the countdown would have ended shows that after a tap it no longer
        // fires, so the callback count stays at 1.
        idle(3000);
        assertEquals(1, answers);
    }

    private void answer() {
        answers++;
    }

    private Activity open(final int downloadId) {
        handler.showInstallGuide(new DownloadInfo(downloadId), this::answer);
        final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // showInstallGuide only records a started intent under Robolectric; building the activity
        // from that intent and calling setup() takes it through create, start and resume.
        return Robolectric.buildActivity(InstallGuideActivity.class, intent).setup().get();
    }

    private static void idle(final long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
