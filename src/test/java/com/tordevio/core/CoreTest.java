/*
 * Robolectric tests for the core library's logging, crash handling, preference files, log zipping,
 * server URL failover, screen tracking and channel default. The tests share static state:
 * LogHelper's process fields, SharePreferenceUtils' file name, the JVM's default
 * uncaught-exception handler and the ActivityStack singleton. Each test that changes such state
 * sets it up itself, and restores it in a finally block where later tests depend on it.
 * initMainProcessLog closes any open log and rebuilds it as the main process would.
 */
package com.tordevio.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.tordevio.core.activity.ActivityStack;
import com.tordevio.core.crash.CrashProxy;
import com.tordevio.core.crash.UEH;
import com.tordevio.core.log.LogHelper;
import com.tordevio.core.log.LogUtils;
import com.tordevio.core.log.XlogProxy;
import com.tordevio.core.net.FobUrl;
import com.tordevio.core.util.SharePreferenceUtils;
import com.tordevio.core.util.SystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * Robolectric's application for the test, whose files and cache directories the log tests
     * write into and read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** As LogHelper.init in the app's main process (Robolectric's /proc cmdline is the JVM's). */
    private void initMainProcessLog() {
        LogHelper.close(); // a new process has no log file open (earlier tests' screens log)
        LogHelper.sProcessName = app.getPackageName();
        LogHelper.mContext = app;
        // Both fields are assigned before initLog, so the log it opens belongs to the main
        // process.
        LogHelper.initLog();
    }

    @Test
    public void logLinesReachTheXlogFile() throws Exception {
        initMainProcessLog();
        LogUtils.i("CoreTest", "hello %s", "xlog");
        // The debug line is the negative case: it must never reach the file.
        LogUtils.d("below the file's level");
        // The file is read right after writing, so buffered lines are pushed to disk first.
        LogHelper.flushToDisk();

        // Only the first .xlog file under files/logs is read, and the line must be in it.
        File[] files = new File(app.getFilesDir(), "logs").listFiles((d, n) -> n.endsWith(".xlog"));
        String text = new String(Files.readAllBytes(files[0].toPath()));
        // The format arguments are filled in, and the line carries the info level marker and the
        // tag in brackets.
        assertTrue(text, text.contains("[I]") && text.contains("[CoreTest] hello xlog"));
        assertTrue(!text.contains("below the file's level"));
    }

    @Test
    public void crashHandlerMarksTheCrashAndHandsOn() {
        // The log and FobApp.context are ready before UEH.init, and the recording handler is
        // already the default, so UEH can hand crashes on to it.
        FobApp.context = app;
        initMainProcessLog();
        List<Throwable> handedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            UEH.init();
            RuntimeException crash = new RuntimeException("boom");
            // The crash is delivered by calling the current default handler directly on this
            // thread, so the test process keeps running.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertTrue(CrashProxy.isLastCrash());
            // UEH must record the crash for CrashProxy and pass that same Throwable exactly once
            // to the handler it replaced.
            assertEquals(1, handedOn.size());
            assertSame(crash, handedOn.get(0));
        } finally {
            // The JVM-wide default handler is restored even if an assertion fails, so no later
            // test sends crashes into this list.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void secondaryProcessWritesItsOwnPreferenceFile() {
        // The default file gets a value first, so the final check can show that writes after the
        // switch left it alone.
        SharePreferenceUtils.put(app, "key", "main");
        // The file name is static, so every later put and get goes to share_remote until it is
        // reset.
        SharePreferenceUtils.setFileName("share_remote");
        try {
            SharePreferenceUtils.put(app, "key", "remote");
            SharePreferenceUtils.put(app, "count", 3);
            assertEquals("remote", SharePreferenceUtils.get(app, "key", ""));
            assertEquals(3, SharePreferenceUtils.get(app, "count", 0));
            // Reading share_remote through the platform proves that setFileName picks the real
            // file name.
            assertEquals("remote", app.getSharedPreferences("share_remote", Context.MODE_PRIVATE).getString("key", null));
        } finally {
            // The default name is restored so the final check and later tests use the main file
            // again.
            SharePreferenceUtils.setFileName("share_data");
        }
        assertEquals("main", SharePreferenceUtils.get(app, "key", ""));
    }

    @Test
    public void logFilesAreZippedNewestFirst() throws Exception {
        File logs = new File(app.getCacheDir(), "zip/logs");
        logs.mkdirs();
        // The root is the parent of logs, and compressFile gathers from that logs folder, which is
        // also where upload.zip is written.
        XlogProxy.resetRoot(logs.getParent());
        File older = new File(logs, "a.xlog");
        File newer = new File(logs, "b_log.txt");
        Files.write(older.toPath(), "old".getBytes());
        Files.write(newer.toPath(), "new".getBytes());
        // other.bin has neither log suffix and must stay out of the zip.
        Files.write(new File(logs, "other.bin").toPath(), "x".getBytes());
        // The timestamps fix the order: b_log.txt at 2,000,000 ms is newer than a.xlog at
        // 1,000,000 ms, so it must come first.
        older.setLastModified(1_000_000L);
        newer.setLastModified(2_000_000L);

        LogHelper.compressFile("upload.zip");

        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(logs, "upload.zip"))) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                names.add(e.getName());
            }
            assertEquals("new", new String(zip.getInputStream(zip.getEntry("b_log.txt")).readAllBytes()));
        }
        // Exactly two entries, newest first; other.bin is absent.
        assertArrayEquals(new String[]{"b_log.txt", "a.xlog"}, names.toArray());
    }

    @Test
    public void failedUrlFailsOverToTheNextAfterThreeFailures() {
        FobUrl url = new FobUrl();
        int[] refreshed = {0};
        url.setUrlChangeListener(() -> refreshed[0]++);
        // With false, the first URL of the regular list is chosen.
        url.init(app, false);
        String first = url.getServerUrl();
        assertEquals("https://api.example/", first);

        url.fail(first);
        url.fail(first);
        // Two failures are not enough: the URL stays and the listener is not called.
        assertEquals(first, url.getServerUrl());
        url.fail(first);
        // The third failure moves to the next URL and calls the listener once.
        assertEquals(1, refreshed[0]);
        assertEquals("https://api2.example/", url.getServerUrl());

        FobUrl test = new FobUrl();
        test.init(app, true);
        assertEquals("http://localhost:8080/", test.currentUrl);
        test.fail(test.currentUrl);
        test.fail(test.currentUrl);
        test.fail(test.currentUrl);
        // In test mode the local URL keeps no failure entry, even after three failures.
        assertNull(test.failUrlMap.get("http://localhost:8080/"));
    }

    @Test
    public void closingTheTopScreenLeavesNoTopActivity() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // setup takes the activity to resumed, and ActivityStack then reports it as top.
        assertSame(screen.get(), ActivityStack.getInstance().getTopActivity());
        screen.get().finish();
        screen.pause();
        // Once a finishing activity pauses, it is no longer reported as top.
        assertNull(ActivityStack.getInstance().getTopActivity());
    }

    @Test
    public void channelIsOfficialWithoutManifestMetaData() {
        // The static channel is cleared so that a value cached by an earlier test cannot decide
        // the result.
        SystemUtils.sChannel = "";
        assertEquals("official", SystemUtils.getChannelName());
    }
}
