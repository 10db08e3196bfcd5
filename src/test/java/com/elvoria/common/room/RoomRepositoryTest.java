/*
 * Exercises the Room repositories for download, ecpm, installed, ad log and click records, with
 * every call run on one worker thread. Suspend queries are run through runBlocking on that worker,
 * and the lambda's second argument serves as the continuation. The tests check install counting on
 * insert, an insert with an existing id leaving the old row unchanged, ecpm stored times seven and
 * used to order media to install, activation of installed media, ad logs returned in time order,
 * and deletion by id.
 */
package com.elvoria.common.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elvoria.common.framework.SDKContext;
import com.elvoria.common.room.entity.AdLog;
import com.elvoria.common.room.entity.AdSourceEcpm;
import com.elvoria.common.room.entity.ClickMedia;
import com.elvoria.common.room.entity.DownloadMedia;
import com.elvoria.common.room.entity.InstalledMedia;
import com.elvoria.common.room.repository.AdLogRepository;
import com.elvoria.common.room.repository.AdSourceEcpmRepository;
import com.elvoria.common.room.repository.ClickMediaRepository;
import com.elvoria.common.room.repository.DownloadMediaRepository;
import com.elvoria.common.room.repository.InstalledMediaRepository;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Room refuses the main thread, so every call runs on a worker. The database lives for the whole run: each test
 * uses its own ids.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomRepositoryTest {
    /**
     * A single thread runs the calls one after another in submit order, and off the main thread.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() {
        // Initialised with the application before each test, ahead of any repository call.
        SDKContext.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private static <T> T io(Callable<T> call) throws Exception {
        // Blocks for up to 20 seconds; an exception on the worker comes back wrapped in
        // ExecutionException and a hang as TimeoutException, and either fails the test.
        return IO.submit(call).get(20, TimeUnit.SECONDS);
    }

    private static void io(Runnable run) throws Exception {
        IO.submit(run).get(20, TimeUnit.SECONDS);
    }

    @SuppressWarnings("unchecked")
    private static <T> T await(Function2<CoroutineScope, Continuation<? super T>, Object> block) throws Exception {
        return io(() -> (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block));
    }

    /**
     * Sets only the id, file name and ad source unit; every other field keeps its constructor
     * default.
     */
    private static DownloadMedia download(String id, String file, String unit) {
        DownloadMedia m = new DownloadMedia(id);
        m.setFileName(file);
        m.setAdSourceUnitId(unit);
        return m;
    }

    @Test
    public void downloadMediaCountsInstallsAndLeavesExistingRowAlone() throws Exception {
        DownloadMediaRepository repo = DownloadMediaRepository.INSTANCE;
        io(() -> repo.insertDownloadMedia(download("dm-a", "a.apk", "unit-1")));
        io(() -> repo.insertDownloadMedia(download("dm-b", "b.apk", "unit-1")));
        // Both rows become installs of unit-1 with status 2, while a.apk has one install.
        io(() -> repo.updateDownloadMediaStatus("a.apk", 2));
        io(() -> repo.updateDownloadMediaStatus("b.apk", 2));

        // counted inside the insert's transaction: 1 install of a.apk, 2 of the ad source
        io(() -> repo.insertDownloadMedia(download("dm-c", "a.apk", "unit-1")));
        DownloadMedia c = await((s, k) -> repo.getDownloadMediaById("dm-c", k));
        assertEquals(1, c.getApkInstallCounts());
        assertEquals(2, c.getAdSourceInstallCounts());
        // A new row starts at status 0.
        assertEquals(Integer.valueOf(0), c.getStatus());

        // Same id with different fields: the insert must leave the stored row as it was.
        DownloadMedia again = download("dm-c", "other.apk", "unit-9");
        again.setAppName("changed");
        io(() -> repo.insertDownloadMedia(again));
        DownloadMedia kept = await((s, k) -> repo.getDownloadMediaById("dm-c", k));
        assertEquals("a.apk", kept.getFileName());
        // appName still reads as the empty default rather than changed.
        assertEquals("", kept.getAppName());

        DownloadMedia a = await((s, k) -> repo.getDownloadMediaById("dm-a", k));
        // dm-a keeps status 2 through the later inserts that share its file.
        assertEquals(Integer.valueOf(2), a.getStatus());
    }

    @Test
    public void ecpmIsStoredTimesSevenAndOrdersMediaToInstall() throws Exception {
        AdSourceEcpm low = new AdSourceEcpm("unit-low", "p1", 1.5);
        // 1.5 × 7 = 10.5.
        io(() -> AdSourceEcpmRepository.INSTANCE.insert(low));
        io(() -> AdSourceEcpmRepository.INSTANCE.insert(new AdSourceEcpm("unit-high", "p2", 3.0)));
        AdSourceEcpm stored = await((s, k) -> AdSourceEcpmRepository.INSTANCE.query("unit-low", k));
        assertEquals(10.5, stored.getEcpm(), 1e-9);
        // The caller's own object changes too, so insert scales the ecpm in place before storing
        // it.
        assertEquals(10.5, low.getEcpm(), 1e-9);

        DownloadMediaRepository repo = DownloadMediaRepository.INSTANCE;
        io(() -> repo.insertDownloadMedia(download("ec-low", "low.apk", "unit-low")));
        io(() -> repo.insertDownloadMedia(download("ec-high", "high.apk", "unit-high")));
        // The stored ecpms, 10.5 for unit-low and 21 for unit-high, order the rows highest first.
        List<DownloadMedia> list = await((s, k) -> repo.getDownloadMediaToInstallByEcpm(k));
        // Filtered to this test's ids because the database lasts across tests.
        List<String> ids = list.stream().map(DownloadMedia::getId).filter(id -> id.startsWith("ec-")).collect(Collectors.toList());
        assertEquals(List.of("ec-high", "ec-low"), ids);
    }

    @Test
    public void installedMediaIsActivated() throws Exception {
        InstalledMediaRepository repo = InstalledMediaRepository.INSTANCE;
        io(() -> repo.insert(new InstalledMedia("com.example.game")));
        // A freshly inserted row is the one waiting for activation.
        InstalledMedia toActive = await((s, k) -> repo.getInstalledMediaToActive(k));
        assertEquals("com.example.game", toActive.getPackageName());

        // Writes 1234 as the active time and 2 as the count; the row then no longer counts as
        // waiting.
        io(() -> repo.updateActive("com.example.game", 1234L, 2));
        InstalledMedia active = await((s, k) -> repo.getInstalledMediaById("com.example.game", k));
        assertEquals(Integer.valueOf(2), active.getActiveCounts());
        assertEquals(Long.valueOf(1234L), active.getActiveTime());
        assertNull(await((s, k) -> repo.getInstalledMediaToActive(k)));
    }

    @Test
    public void adLogsComeOldestFirstAndClickMediaDeletesById() throws Exception {
        AdLog late = new AdLog();
        late.setKey("late");
        late.setTime(20L);
        AdLog early = new AdLog();
        early.setKey("early");
        early.setTime(10L);
        // The later log is inserted first, so the order seen must come from time rather than
        // insertion.
        io(() -> AdLogRepository.INSTANCE.insert(late));
        io(() -> AdLogRepository.INSTANCE.insert(early));
        // getAllAdLog is a plain blocking call, unlike the suspend queries, so io is enough.
        List<AdLog> logs = io(() -> AdLogRepository.INSTANCE.getAllAdLog());
        assertEquals(List.of("early", "late"), logs.stream().map(AdLog::getKey).collect(Collectors.toList()));
        io(() -> AdLogRepository.INSTANCE.deleteList(logs));
        // deleteList removes the rows that were read, leaving the table empty.
        assertEquals(0, io(() -> AdLogRepository.INSTANCE.getAllAdLog()).size());

        io(() -> ClickMediaRepository.INSTANCE.insert(new ClickMedia("click-1")));
        // The explicit type argument is needed because T can't be inferred through the chained
        // getId.
        assertEquals("click-1", RoomRepositoryTest.<ClickMedia>await((s, k) -> ClickMediaRepository.INSTANCE.getClickMediaById("click-1", k)).getId());
        io(() -> ClickMediaRepository.INSTANCE.deleteById("click-1"));
        assertNull(await((s, k) -> ClickMediaRepository.INSTANCE.getClickMediaById("click-1", k)));
    }
}
