/*
 * Lists the waterfall instances of one network, whose id comes from the fragment arguments, and
 * lets the user filter them by status and ad format. initViews copies the network's instances into
 * items, gives that list to an InstanceAdapter, and switches between the list and an empty view.
 * The floating button creates a single FilterView on its first tap, reuses it on later taps, and
 * asks a hosting TsDetailActivity to show it. applyFilter recomputes what the adapter shows from
 * items and switches the button icon between the outline icon (no filter) and the filled icon
 * (filter active).
 */
package com.mitavio.testsuite.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mitavio.testsuite.R;
import com.mitavio.testsuite.activities.TsDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class InstanceListFragment extends Fragment {

    /**
     * Holds the full, unfiltered instance list; applyFilter always filters from this list, never
     * from what the adapter currently shows.
     */
    public final List<AdUnit> items = new ArrayList<>();
    public RecyclerView recyclerView;
    public InstanceAdapter adapter;
    public View emptyView;
    public FilterView filterView;
    public FloatingActionButton filterButton;

    public static InstanceListFragment newInstance(int adn) {
        Bundle args = new Bundle();
        args.putInt("mediation_id", adn);
        InstanceListFragment fragment = new InstanceListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.adts_fragment_detail_instance, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    public final void initViews(View view) {
        emptyView = view.findViewById(R.id.adts_no_instance);
        int adn = -1;
        if (getArguments() != null) {
            adn = getArguments().getInt("mediation_id");
        }

        recyclerView = view.findViewById(R.id.adts_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        AdNetworkInfo networkInfo = TestSuiteManager.getNetworkConfig(adn);
        if (networkInfo == null
                || networkInfo.waterfallInstances == null
                || networkInfo.waterfallInstances.isEmpty()) {
            showEmptyState();
        } else {
            // Clearing first stops items from collecting duplicates when the view is created again
            // for the same fragment instance.
            items.clear();
            items.addAll(networkInfo.waterfallInstances);
            showList();
        }

        adapter = new InstanceAdapter(recyclerView, items);
        recyclerView.setAdapter(adapter);
        int spaceSize = getResources().getDimensionPixelSize(R.dimen.adts_recycler_item_space);
        SpacingDecoration spacingDecoration = new SpacingDecoration(spaceSize);
        recyclerView.addItemDecoration(spacingDecoration);
        // The view cache is sized to the full list, so up to that many off-screen rows are kept
        // rather than recycled; with no instances the size is 0.
        recyclerView.setItemViewCacheSize(adapter.items.size());

        filterButton = view.findViewById(R.id.adts_instance_fab);
        filterButton.setOnClickListener(view1 -> {
            if (filterView == null) {
                filterView = new FilterView(getActivity());
                filterView.setOnActionListener(new FilterOwner(InstanceListFragment.this));
            }
            filterView.setVisibility(View.VISIBLE);
            FragmentActivity activity = getActivity();
            // When the host is not a TsDetailActivity, the filter view is only made visible and is
            // not handed to any container here.
            if (activity instanceof TsDetailActivity) {
                ((TsDetailActivity) activity).showFilterView(filterView);
            }
        });
    }

    public final void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    public final void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * An empty set puts no constraint on that dimension. An item is kept when its status is in
     * status (or status is empty) and its adType is in format (or format is empty). For example,
     * with status {A} and format {}, every item with status A is kept whatever its format. With
     * both sets empty, the adapter gets the full list back. The method returns at once when the
     * fragment has no activity.
     */
    public static void applyFilter(InstanceListFragment fragment, Set<?> status, Set<?> format) {
        if (fragment.getActivity() == null) {
            return;
        }
        if (status.isEmpty() && format.isEmpty()) {
            fragment.adapter.setItems(fragment.items);
            if (fragment.items == null || fragment.items.isEmpty()) {
                fragment.showEmptyState();
            } else {
                fragment.showList();
            }
            fragment.filterButton.setImageDrawable(ContextCompat.getDrawable(fragment.getActivity(), R.drawable.adts_icon_filter_outline));
        } else {
            List<AdUnit> items = new ArrayList<>();
            for (AdUnit item : fragment.items) {
                boolean sMatch = false;
                boolean fMatch = false;
                if (status.isEmpty() || status.contains(item.status)) {
                    sMatch = true;
                }
                if (format.isEmpty() || format.contains(item.adType)) {
                    fMatch = true;
                }
                if (sMatch && fMatch) {
                    items.add(item);
                }
            }
            if (items.isEmpty()) {
                fragment.showEmptyState();
            } else {
                fragment.showList();
                fragment.adapter.setItems(items);
            }
            fragment.filterButton.setImageDrawable(ContextCompat.getDrawable(fragment.getActivity(), R.drawable.adts_icon_filter));
        }
    }
}
