/*
 * Robolectric UI tests for the test suite's screens. Before each test a TsStandInServer is started
 * and its url is handed to TestSuiteManager; an app key is set and AdDispatcher is cleaned up. The
 * server is stopped after each test. host puts a fragment in a fresh FragmentActivity, laidOut
 * gives an activity a fixed 1080 by 4000 layout so its RecyclerViews bind their rows, and fragment
 * finds an attached fragment by type. The tests read row views and item counts, then click through
 * to the next screen and check the intent extras it carries.
 */
package com.mitavio.testsuite.ui;

import static fast.free.vpn.unblock.speedvpn.TestSupportKt.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mitavio.sdk.inspector.InspectorManager;
import com.mitavio.sdk.inspector.logs.BaseLog;
import com.mitavio.sdk.inspector.logs.InitLog;
import com.mitavio.sdk.inspector.logs.InventoryLog;
import com.mitavio.sdk.inspector.logs.WaterfallLog;
import com.mitavio.testsuite.R;
import com.mitavio.testsuite.activities.TsDetailActivity;
import com.mitavio.testsuite.adinspector.activities.TsAiDetailActivity;
import com.mitavio.testsuite.adinspector.view.AiLogFilterView;
import com.mitavio.testsuite.server.TsStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** The test suite's screens, opened as a host app opens them (README: "The ad test suite"). */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private TsStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TsStandInServer.start();
        // serverUrl is a static field, so it is pointed at each new server before that test runs.
        TestSuiteManager.serverUrl = server.url();
        AppKeyProvider.getInstance().appKey = "adts-demo-key";
        AdDispatcher.cleanupResource();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Lays the activity out, so that its lists make their rows. */
    private static <T extends FragmentActivity> T laidOut(T activity) {
        View root = activity.getWindow().getDecorView();
        // RecyclerView makes view holders only for rows inside its bounds, so without this exact
        // measure and layout findViewHolderForAdapterPosition returns null. The tests call laidOut
        // again after data changes so that the rows rebind.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return activity;
    }

    private static String text(View row, int id) {
        // Throws ClassCastException if the view under the id is not a TextView, and
        // NullPointerException if the row has no view with that id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static <T extends Fragment> T host(T fragment) {
        // setup runs the activity through create, start and resume. commitNow adds the fragment to
        // android.R.id.content at once, so the fragment's view exists when host returns.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** The README's example: a host adds the network list to its activity. */
    @Test
    public void networkListShowsEachNetworkWithItsCaptionsAndOpensItsDetail() throws Exception {
        NetworkListFragment networkList = host(new NetworkListFragment());
        // The adapter is set some time after the view is made, so the test waits for it before
        // reading the list.
        waitFor(() -> networkList.recyclerView.getAdapter() != null);
        RecyclerView list = laidOut(networkList.requireActivity()).findViewById(R.id.adts_recycler);
        // Five items: a header at position 0, then the network rows, the last at position 4.
        assertEquals(5, list.getAdapter().getItemCount());
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("3", text(header, R.id.adts_adn_num)); // AdMob, Facebook and Pangle lack SDK and adapter
        assertEquals("ad networks failed", text(header, R.id.adts_adn_status));
        View last = list.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("Test Network", text(last, R.id.adts_adn_title));
        AdnItemHolder row = (AdnItemHolder) list.findViewHolderForAdapterPosition(4);
        // The last row has four captions, with the adapter version first, and its divider is
        // hidden.
        assertEquals(4, row.captionsContainer.getChildCount());
        assertEquals("Adapter V1.0.0", ((CaptionView) row.captionsContainer.getChildAt(0)).labelView.getText().toString());
        assertEquals(View.GONE, row.dividerLine.getVisibility());

        // Clicking a row starts TsDetailActivity with that row's network id as mediation_id; the
        // last row's id is 1.
        row.roundContainer.performClick();
        Intent started = shadowOf(networkList.requireActivity()).getNextStartedActivity();
        assertEquals(TsDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("mediation_id", -1));
    }

    /**
     * Opens TsDetailActivity for one network id, as a host would. The network list is hosted and
     * waited on first. The detail activity is then built with the id as mediation_id, the main
     * looper is idled so posted work runs, and the activity is laid out.
     */
    private TsDetailActivity detail(int network) throws Exception {
        NetworkListFragment networkList = host(new NetworkListFragment());
        waitFor(() -> networkList.recyclerView.getAdapter() != null);
        Intent intent = new Intent().putExtra("mediation_id", network);
        TsDetailActivity activity = Robolectric.buildActivity(TsDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return laidOut(activity);
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Looks only at fragments added directly to the activity's support FragmentManager, not
        // nested ones, and returns the first of the given type.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        // If no fragment matches, the test fails with the missing type's name.
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void networkDetailShowsItsStatusAndItsInstancesWhichTheFilterNarrows() throws Exception {
        // Network 2 has an activity that is not declared in the manifest and has no adapter. The
        // config reason lists one cause per line, so only the first line is checked.
        TsDetailActivity activity = detail(2);
        View status = fragment(activity, DetailStatusFragment.class).requireView();
        assertEquals("AdMob", text(status, R.id.adts_adn_title));
        View config = status.findViewById(R.id.adts_layout_config_content);
        assertEquals("• com.google.android.gms.ads.AdActivity undeclared in manifest file.",
                text(config, R.id.adts_config_reason).split("\n")[0]);
        assertEquals("• Ad network adapter is missing.", text(status.findViewById(R.id.adts_layout_adapter_content), R.id.adts_config_reason));

        activity = detail(1);
        InstanceListFragment instances = fragment(activity, InstanceListFragment.class);
        assertEquals(2, instances.adapter.getItemCount()); // an interstitial and a banner
        // its view made again (as on a return from the back stack) lists each instance once
        activity.getSupportFragmentManager().beginTransaction().detach(instances).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(instances).commitNow();
        assertEquals(2, instances.adapter.getItemCount());
        // The filter button shows the filter view. Checking the banner chip and applying leaves
        // the single banner instance, whose adType is 0, and hides the filter again.
        instances.filterButton.performClick();
        FilterView filter = instances.filterView;
        assertEquals(View.VISIBLE, filter.getVisibility());
        filter.bannerChip.setChecked(true);
        filter.applyButton.performClick();
        assertEquals(1, instances.adapter.getItemCount());
        assertEquals(0, instances.adapter.items.get(0).adType);
        assertEquals(View.GONE, filter.getVisibility());
    }

    @Test
    public void anInstanceLoadsAndShowsATestAd() throws Exception {
        TsDetailActivity activity = detail(1);
        InstanceListFragment instances = fragment(activity, InstanceListFragment.class);
        // Item 0 is the interstitial. Its status text joins the ad type and the load status with
        // two spaces.
        AdUnit interstitial = instances.items.get(0);
        laidOut(activity);
        InstanceAdapter.Holder row = (InstanceAdapter.Holder) instances.recyclerView.findViewHolderForAdapterPosition(0);
        assertEquals("Interstitial  WAITING", row.statusText.getText().toString());
        // Loading runs asynchronously. The test waits on the unit's own status, then lays the
        // activity out again so the row shows the new status before it is read.
        row.loadButton.performClick();
        waitFor(() -> interstitial.status == LoadStatus.SUCCESS);
        laidOut(activity);
        assertEquals("Interstitial  SUCCESS", row.statusText.getText().toString());
        row.showButton.performClick();
        // Showing the test ad opens a dialog; the test ends once the latest dialog is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Sets both tags on a new log and returns the same object, so the logs can be listed inline.
     */
    private static BaseLog log(BaseLog log, int logTag, int eventTag) {
        log.logTag = logTag;
        log.eventTag = eventTag;
        return log;
    }

    @Test
    public void inspectorListsPlacementsAndAPlacementShowsItsLogsWhichTheFilterNarrows() throws Exception {
        // Placement "101" has its logs cleared first, so the counts below see only these three: an
        // inventory, a waterfall and an init log.
        List<BaseLog> logs = InspectorManager.getInstance().getPlacementLog("101").getLogList();
        logs.clear();
        logs.addAll(Arrays.asList(log(new InventoryLog(), 2, 2001), log(new WaterfallLog(), 4, 4001), log(new InitLog(), 1, 1001)));
        AiListFragment placements = host(new AiListFragment());
        waitFor(() -> placements.recyclerView.getAdapter() != null);
        laidOut(placements.requireActivity());
        // Position 1 holds the row for placement 101. Its caption ends with the inventory log's
        // text, and clicking the row starts the detail activity with p_id 101.
        PlacementViewHolder row = (PlacementViewHolder) placements.recyclerView.findViewHolderForAdapterPosition(1);
        assertEquals("Interstitial", row.placementNameText.getText().toString());
        assertTrue(row.lastLogCaption.getText().toString().endsWith("Inventory in 0/0"));
        row.contentView.performClick();
        Intent started = shadowOf(placements.requireActivity()).getNextStartedActivity();
        assertEquals(101, started.getIntExtra("p_id", -1));

        TsAiDetailActivity detail = Robolectric.buildActivity(TsAiDetailActivity.class, started).setup().get();
        AiLogFragment logScreen = fragment(detail, AiLogFragment.class);
        assertEquals(5, logScreen.adapter.getItemCount()); // header, filter row and three logs
        AiLogFilterView filter = logScreen.filterView;
        filter.boxes[1].setChecked(true); // inventory in
        filter.applyButton.performClick();
        // After filtering to inventory-in, the header and filter row remain, and the one inventory
        // log sits at index 2.
        assertEquals(3, logScreen.adapter.getItemCount());
        assertTrue(logScreen.items.get(2) instanceof InventoryLog);
    }

    @Test
    public void inspectorSettingsShowTheABGroupAndTestMode() throws Exception {
        // The inspector info is fetched from the server and placed in ConfigHolder.config before
        // the settings fragment is created.
        ConfigHolder.config = TestSuiteManager.fetchAdInspectorInfo(org.robolectric.RuntimeEnvironment.getApplication(), "adts-demo-key");
        AiSettingsFragment settings = host(AiSettingsFragment.newInstance());
        assertEquals("ON, Group A", settings.abGroupText.getText().toString());
        assertEquals("ON, Waterfall B only", settings.testModeText.getText().toString());
        assertEquals("US", settings.regionText.getText().toString());
    }
}
