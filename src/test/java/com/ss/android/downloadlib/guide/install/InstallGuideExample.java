package com.ss.android.downloadlib.guide.install;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ss.android.downloadlib.R;
import com.ss.android.downloadlib.core.GlobalInfo;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The install guide's example: {@code mvn -B test -Dtest=InstallGuideExample}. It does the download library's part
 * (GlobalInfo's context and install-guide config, InstallGuideHandler as its install-guide interceptor), opens the
 * started InstallGuideActivity as the system would, and prints what the user sees.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstallGuideExample {
    private final InstallGuideHandler handler = new InstallGuideHandler();

    @Test
    public void run() {
        GlobalInfo.setContext(RuntimeEnvironment.getApplication());
        DownloadInfo first = new DownloadInfo(1);
        GlobalInfo.setInstallGuideConfig(null);
        System.out.println("download 1, no install-guide config: canShowInstallGuide " + handler.canShowInstallGuide(first));
        GlobalInfo.setInstallGuideConfig(new JSONObject());
        System.out.println("download 1, config set: canShowInstallGuide " + handler.canShowInstallGuide(first));

        // the user waits: the button counts down, then the guide closes and the install goes on
        Activity guide = show(first);
        TextView button = guide.findViewById(R.id.install_guide_install);
        String shown = "";
        while (!guide.isFinishing()) {
            if (!shown.equals(button.getText().toString())) {
                shown = button.getText().toString();
                System.out.println("  button: " + shown);
            }
            idle(100);
        }

        // the user taps the button before the countdown ends
        DownloadInfo second = new DownloadInfo(2);
        System.out.println("download 2: canShowInstallGuide " + handler.canShowInstallGuide(second));
        guide = show(second);
        idle(400);
        button = guide.findViewById(R.id.install_guide_install);
        System.out.println("  button: " + button.getText() + " (tapped)");
        button.performClick();
        idle(0);
        System.out.println("  guide closed: " + guide.isFinishing());
    }

    /** showInstallGuide with a callback that prints, then the started InstallGuideActivity opened. */
    private Activity show(DownloadInfo info) {
        System.out.println("download " + info.getId() + ": showInstallGuide");
        handler.showInstallGuide(info, () -> System.out.println("  <- InstallGuideCallback.onInstall (download "
                + info.getId() + ")"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(InstallGuideActivity.class, started).setup().get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
