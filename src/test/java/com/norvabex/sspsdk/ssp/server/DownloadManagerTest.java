package com.norvabex.sspsdk.ssp.server;

import static com.norvabex.sspsdk.SspTestSupport.await;
import static com.norvabex.sspsdk.SspTestSupport.tracked;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.norvabex.sspsdk.SspTestSupport;
import com.norvabex.sspsdk.component.download.DownloadRequest;
import com.norvabex.sspsdk.component.download.DownloadStore;
import com.norvabex.sspsdk.constants.AdType;
import com.norvabex.sspsdk.constants.ClickArea;
import com.norvabex.sspsdk.ssp.ad.AdInfo;
import com.norvabex.sspsdk.ssp.banner.ClickData;
import com.norvabex.sspsdk.ssp.click.ClickAction;
import com.norvabex.sspsdk.thread.ThreadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.SspStandIn;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private static final String PACKAGE = "com.example.demoapp";

    @Test
    public void directDownloadReachesDownloadedThenInstalled() throws Exception {
        SspStandIn server = SspTestSupport.start();
        Application app = RuntimeEnvironment.getApplication();
        // the manager registers its install receiver on the context of its first use: this test's
        Field instance = DownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the private static instance field makes getInstance build a new manager here,
        // so a manager created by an earlier test, with that test's context, is not reused.
        instance.set(null, null);
        DownloadManager manager = DownloadManager.getInstance();

        AdInfo ad = SspTestSupport.loadAd("reward_video", AdType.REWARD);
        BlockingQueue<TaskStatus> statuses = new LinkedBlockingQueue<>();
        // The observer queues every status it gets; next() later skips codes it is not waiting
        // for, so progress updates in between do no harm.
        DownloadManager.DownloadObserver observer = statuses::add;
        DownloadRequest request = DownloadRequest.builder().setApkName(PACKAGE).setUrl(ad.getClickThroughUrl()).build();
        assertEquals(0, manager.registerCallback(request, observer).getCode());

        ClickData button = new ClickData.Builder().setClickArea(ClickArea.BUTTON).build();
        // The same click on the button area returns 2 both here, when the download starts, and on
        // the second tap, when the file is already downloaded.
        assertEquals(2, ClickAction.handleClick(app, ad, button));
        TaskStatus downloaded = next(statuses, 5);
        // The status with code 5 carries a file path in its message; the file at that path must
        // match stubs' demo.apk byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/standin/ssp/files/demo.apk").toPath()),
                Files.readAllBytes(new File(downloaded.getMessage()).toPath()));
        // Tracking arrives asynchronously, so await polls until each channel ("tp" ev=downloaded,
        // "cupid" a=21) has exactly one request; the start events, sent earlier, are then checked
        // directly for a count of one.
        await("download tracking", () -> tracked(server, "tp", "azd=reward_video", "ev=downloaded") == 1
                && tracked(server, "cupid", "azd=reward_video", "a=21") == 1);
        assertEquals(1, tracked(server, "tp", "azd=reward_video", "ev=downloadStart"));
        assertEquals(1, tracked(server, "cupid", "azd=reward_video", "a=20"));

        // the next tap installs the downloaded file
        assertEquals(2, ClickAction.handleClick(app, ad, button));
        // The second tap does not download again: it starts an activity whose MIME type is the APK
        // archive type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());

        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        // Installing the package in the shadow package manager and sending ACTION_PACKAGE_ADDED
        // with a package: URI imitates the system; idling the main looper delivers the broadcast
        // to the manager's receiver, which then reports code 7 with the package name.
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PACKAGE)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PACKAGE, next(statuses, 7).getMessage());
        // After the install, the store holds no record for the package.
        assertNull(DownloadStore.getInstance(app).getRecord(PACKAGE));
        await("installed tracking", () -> tracked(server, "tp", "azd=reward_video", "ev=installed") == 1
                && tracked(server, "cupid", "azd=reward_video", "a=22") == 1);
        manager.unregisterCallback(request, observer);
    }

    @Test
    public void downloadsRunSideBySide() throws Exception {
        // each of two downloads waits for the other to start
        CountDownLatch started = new CountDownLatch(2);
        BlockingQueue<Boolean> met = new LinkedBlockingQueue<>();
        // Each task counts the latch down, then waits up to 3 s for it to reach zero; both report
        // true only if the pool runs the two tasks at once, because with one thread the first
        // would time out and add false.
        for (int i = 0; i < 2; i++) {
            ThreadManager.getInstance().submitDownload(() -> {
                started.countDown();
                try {
                    met.add(started.await(3, TimeUnit.SECONDS));
                } catch (InterruptedException e) {
                    met.add(false);
                }
            });
        }
        assertEquals(true, met.poll(15, TimeUnit.SECONDS));
        assertEquals(true, met.poll(15, TimeUnit.SECONDS));
    }

    /** The first status with the code, skipping others (progress). */
    private static TaskStatus next(BlockingQueue<TaskStatus> statuses, int code) throws InterruptedException {
        while (true) {
            // poll gives null after 15 s with nothing queued, which fails the assertion instead of
            // hanging; statuses with other codes are dropped.
            TaskStatus status = statuses.poll(15, TimeUnit.SECONDS);
            assertEquals("no status " + code, true, status != null);
            if (status.getCode() == code) {
                return status;
            }
        }
    }
}
