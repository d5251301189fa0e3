/*
 * Robolectric tests of TestSuiteManager and AdDispatcher against a TsStandInServer that is started
 * for each test, after its url and the app key are set and AdDispatcher is cleaned up. Status
 * subclasses the host's init screen and records which outcome callback ran, so a test can wait for
 * the init to end. loadServerSetup skips the network init: it parses the init block for the key
 * from the server's data file and loads it directly. The tests check the parsed network
 * configuration and report, load and show each ad type through a callback that records events as
 * strings, upload a report, parse the inspector and rule answers, and check the toast queue.
 */
package com.mitavio.testsuite.ui;

import static fast.free.vpn.unblock.speedvpn.TestSupportKt.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mitavio.testsuite.server.TsStandInServer;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestSuiteTest {
    private static final String KEY = "adts-demo-key";
    private final Application app = RuntimeEnvironment.getApplication();
    private TsStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TsStandInServer.start();
        TestSuiteManager.serverUrl = server.url();
        AppKeyProvider.getInstance().appKey = KEY;
        AdDispatcher.cleanupResource();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The host's init screen, attached to an activity, telling the test how the init ended. */
    public static class Status extends InitStatusFragment {
        /**
         * Each outcome callback appends here. The tests wait until the list is non-empty and then
         * expect exactly one entry.
         */
        final List<String> results = new ArrayList<>();

        static Status attached(Application app) {
            Status status = new Status();
            // The three views are set before the fragment is attached. The superclass callbacks
            // change their visibility, and the tests read that visibility back.
            status.progressView = new View(app);
            status.contentView = new View(app);
            status.errorView = new View(app);
            // The fragment is added with a tag and no container, so it gets no place in a layout.
            // commitNow attaches it before attached returns.
            Robolectric.buildActivity(FragmentActivity.class).setup().get()
                    .getSupportFragmentManager().beginTransaction().add(status, "init").commitNow();
            return status;
        }

        @Override
        public void onSuccess() {
            // The superclass runs first, so the views are already updated when the result is
            // recorded and the waiting test continues.
            super.onSuccess();
            results.add("success");
        }

        @Override
        public void onFailed() {
            super.onFailed();
            results.add("failed");
        }
    }

    private void loadServerSetup() throws Throwable {
        Status.attached(app); // the host's status view hands on the app's context
        JSONObject data = new JSONObject(new String(Files.readAllBytes(TsStandInServer.DATA)));
        // The init object under this app key is parsed and loaded straight into TestSuiteManager,
        // without a request to the server.
        String init = data.getJSONObject("apps").getJSONObject(KEY).getJSONObject("init").toString();
        TestSuiteManager.loadConfig(app, TestSuiteManager.parseInitConfig(init));
    }

    @Test
    public void initFetchesTheSetupChecksTheNetworksAndBuildsTheReport() throws Exception {
        Status status = Status.attached(app);
        // The init runs asynchronously and reports through the Status callbacks.
        TestSuiteManager.initTestSuite(status);
        waitFor(() -> !status.results.isEmpty());
        assertEquals(Arrays.asList("success"), status.results);
        assertEquals(View.VISIBLE, status.contentView.getVisibility());

        // Network 1 has two waterfall instances and five bidding instances, and its SDK, adapter,
        // configure and result statuses are all OK.
        AdNetworkInfo test = TestSuiteManager.getNetworkConfig(1);
        assertEquals("test-app-key", test.appKey);
        assertEquals("1.0.0", test.adapterVersion);
        assertEquals("1.0.0", test.sdkVersion);
        assertEquals(2, test.waterfallInstances.size());
        assertEquals(5, test.getBiddingInstances().size());
        assertEquals(Arrays.asList(CaptionSeverity.OK, CaptionSeverity.OK, CaptionSeverity.OK, CaptionSeverity.OK),
                Arrays.asList(test.stats.sdkStatus, test.stats.adapterStatus, test.stats.configureStatus, test.stats.resultStatus));

        // AdMob's SDK and adapter are not in this app; its banner instance has no key
        AdNetworkInfo admob = TestSuiteManager.getNetworkConfig(2);
        assertEquals(CaptionSeverity.ERROR, admob.stats.adapterStatus);
        assertEquals(CaptionSeverity.ERROR, admob.stats.sdkStatus);
        assertEquals(CaptionSeverity.ERROR, admob.stats.configureStatus);
        assertEquals(CaptionSeverity.TEST_FAILED, admob.stats.resultStatus);
        // Three errors with codes 1006, 1007 and 1007 yield two labels in the error text, each
        // followed by three spaces.
        assertEquals(Arrays.asList(1006, 1007, 1007), Arrays.asList(admob.getErrors().stream().map(m -> m.code).toArray()));
        assertEquals("Activity undeclared   Manifest entry missing   ", admob.getErrorCodeText());

        // In the report, adns index 1 has three statuses, all 1, and the second status at index 2
        // carries error 1002.
        ReportData.ReportAdn adn = TestSuiteManager.report.adns.get(1);
        assertEquals(KEY, TestSuiteManager.report.appKey);
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(adn.statuses.stream().map(s -> s.status).toArray()));
        assertEquals(1002, TestSuiteManager.report.adns.get(2).statuses.get(1).errors.get(0).code);
    }

    @Test
    public void emptyAppKeyFailsInit() throws Exception {
        // With an empty key the init fails and the error view is shown.
        AppKeyProvider.getInstance().appKey = "";
        Status status = Status.attached(app);
        TestSuiteManager.initTestSuite(status);
        waitFor(() -> !status.results.isEmpty());
        assertEquals(Arrays.asList("failed"), status.results);
        assertEquals(View.VISIBLE, status.errorView.getVisibility());
    }

    @Test
    public void eachAdTypeLoadsAndShowsThroughTheDispatcher() throws Throwable {
        loadServerSetup();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        // A one-element array lets the anonymous callback store the loaded ad, because a Java
        // inner class can only capture effectively final locals.
        Object[] loadedAd = new Object[1];
        ShowCallback callback = new ShowCallback() {
            public void onLoadSuccess(int id, Object ad) { events.add(id + " loaded " + (ad != null)); loadedAd[0] = ad; }
            public void onLoadFailed(int id, String code, String msg) { events.add(id + " load failed " + code); }
            public void onShowSuccess(int id) { events.add(id + " shown"); }
            public void onShowFailed(int id, String code, String msg) { events.add(id + " show failed " + code); }
            public void onShown(int id) { events.add(id + " shown"); }
            public void onFailed(int id, String code, String msg) { events.add(id + " failed"); }
            public void onError(int id, String code, String msg) { events.add(id + " error " + msg); }
        };
        AdNetworkInfo network = TestSuiteManager.getNetworkConfig(1);
        // a server instance (loaded on the executor), then test ids: rewarded, banner, native
        List<EventRecord> records = new ArrayList<>(Arrays.asList(network.waterfallInstances.get(0)));
        for (int type : new int[]{2, 0, 1}) {
            records.add(network.getBiddingInstances().stream().filter(u -> u.adType == type).findFirst().get());
        }
        // A show before any load fails through onShowFailed with code 1002.
        AdDispatcher.showAd(9, activity, 1, records.get(0), callback);
        waitFor(() -> events.size() == 1);
        assertEquals("9 show failed 1002", events.get(0));
        // For each record the test loads, expects "i loaded" ending in true only for adType 0 or
        // 1, copies the delivered ad into the record, shows, and expects "i shown" plus a showing
        // dialog. For example, index 2 is the banner, so its events read "2 loaded true" and then
        // "2 shown".
        for (int i = 0; i < records.size(); i++) {
            EventRecord record = records.get(i);
            events.clear();
            AdDispatcher.loadAd(i, activity, 1, record, callback);
            waitFor(() -> !events.isEmpty());
            // banner and native hand their ad on, which the host keeps in the record for the show
            assertEquals(i + " loaded " + (record.adType == 0 || record.adType == 1), events.get(0));
            record.adObject = loadedAd[0];
            AdDispatcher.showAd(i, activity, 1, record, callback);
            waitFor(() -> events.size() == 2);
            assertEquals(i + " shown", events.get(1));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void reportUploadReachesTheServer() throws Throwable {
        loadServerSetup();
        AdUnit unit = TestSuiteManager.getNetworkConfig(1).waterfallInstances.get(0);
        // The unit gets an error info with status 1 and code "0" before it is recorded into the
        // report.
        unit.errorInfo = new AdErrorInfo();
        unit.errorInfo.status = 1;
        unit.errorInfo.code = "0";
        TestSuiteManager.recordAdnReport(unit);
        List<String> calls = new ArrayList<>();
        TestSuiteManager.reportToServer(new ReportCallback() {
            public void onFailure() { calls.add("failed"); }
            public void onStart() { calls.add("started"); }
            public void onComplete() { calls.add("done"); }
        });
        // The test waits for two calls and expects onStart followed by onComplete.
        waitFor(() -> calls.size() == 2);
        assertEquals(Arrays.asList("started", "done"), calls);
        // The first report the server received carries the session id as rid. Under
        // adnrs[0].itrs[0] it carries the recorded unit's id, 1001, and its placement key.
        JSONObject report = server.reports.get(0);
        assertEquals(TestSuiteManager.sessionId, report.getString("rid"));
        JSONObject itr = report.getJSONArray("adnrs").getJSONObject(0).getJSONArray("itrs").getJSONObject(0);
        assertEquals(1001, itr.getInt("id"));
        assertEquals("placement-interstitial", itr.getString("pk"));
    }

    @Test
    public void inspectorAndRuleFetchesParseTheServerAnswers() {
        AdInspectorConfig config = TestSuiteManager.fetchAdInspectorInfo(app, KEY);
        assertEquals(1, config.abTest);
        assertEquals(2, config.networks.size());
        AdInspectorPlacement placement = config.placements.get(0);
        // The rate limits are parsed into a map with keys 60 and 3600; comparing the string also
        // fixes their order.
        assertEquals("{60=1, 3600=5}", placement.rateLimits.toString());
        assertEquals(1, placement.getSize());

        MediationRule rule = TestSuiteManager.fetchMediationRule(app, KEY, 7);
        assertEquals(Arrays.asList("US", "CA"), rule.regions);
        assertEquals(Arrays.asList("vip"), rule.tags);
        // Rule 8 and an unknown app key both give null.
        assertNull(TestSuiteManager.fetchMediationRule(app, KEY, 8));
        assertNull(TestSuiteManager.fetchAdInspectorInfo(app, "unknown-key"));
    }

    @Test
    public void queuedToastsShowOneAfterAnother() {
        TestSuiteManager.initToast(app);
        // Both messages are queued at once; after 100 ms only the first is shown.
        TestSuiteManager.showToastMessage("first");
        TestSuiteManager.showToastMessage("second");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView message = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("first", message.getText().toString());
        // After two more seconds the same toast view shows "second", so the queue reuses one view
        // for successive messages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("second", message.getText().toString());
        // Flushing and then idling the looper leaves the handler's message queue empty.
        TestSuiteManager.flushToastQueue();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ToastHandler) TestSuiteManager.toastHandler).messageQueue.isEmpty());
    }
}
