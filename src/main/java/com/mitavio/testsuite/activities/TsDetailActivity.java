/*
 * Shows one network's detail screen. start() launches it with the network id in the "mediation_id"
 * extra, and onCreate reads that id back, getting -1 when the extra is absent. It titles the
 * screen from TestSuiteManager's network config and builds a two-page pager, with the tab strip
 * taking its titles from the same adapter. Both pages are created for the same network id.
 * showFilterView and hideFilterView let a page lay a FilterView over the whole screen through the
 * shared root container.
 */
package com.mitavio.testsuite.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mitavio.testsuite.R;
import com.mitavio.testsuite.ui.AdNetworkInfo;
import com.mitavio.testsuite.ui.DetailStatusFragment;
import com.mitavio.testsuite.ui.FilterView;
import com.mitavio.testsuite.ui.InstanceListFragment;
import com.mitavio.testsuite.ui.TestSuiteManager;

/**
 * One ad network's detail: a status tab and an instances tab, with the instances' filter panel
 * laid over both.
 */
public class TsDetailActivity extends AppCompatActivity {
    /**
     * Set in onCreate, so showFilterView can only be used after onCreate has run.
     */
    public ViewGroup root;

    public static void start(FragmentActivity activity, int networkId) {
        activity.startActivity(new Intent(activity, TsDetailActivity.class).putExtra("mediation_id", networkId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adts_activity_detail);
        int adn = getIntent().getIntExtra("mediation_id", -1);
        AdNetworkInfo info = TestSuiteManager.getNetworkConfig(adn);
        // An id with no config, such as -1 from a missing extra, gives an empty title instead of a
        // crash.
        setTitle(info == null ? "" : info.name);
        root = findViewById(R.id.adts_detail_root);
        ViewPager pager = findViewById(R.id.adts_pager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed
        // state, and the other page stays started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return 2;
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Any position but 0 gives the instances page; since getCount is 2, positions are
                // 0 and 1.
                return position == 0 ? DetailStatusFragment.newInstance(adn) : InstanceListFragment.newInstance(adn);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.adts_tab_status : R.string.adts_tab_instances);
            }
        });
        ((TabLayout) findViewById(R.id.adts_tabs)).setupWithViewPager(pager);
    }

    public void showFilterView(FilterView filterView) {
        // The first call attaches the view to fill root, and later calls find it already attached
        // and only show it again; adding a view that already has a parent would throw
        // IllegalStateException.
        if (filterView.getParent() == null) {
            root.addView(filterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        filterView.setVisibility(View.VISIBLE);
    }

    public void hideFilterView(FilterView filterView) {
        // GONE keeps the view attached, so the next showFilterView skips the add.
        filterView.setVisibility(View.GONE);
    }
}
