/*
 * Shows the inspector log of one placement, whose id arrives in the "p_id" argument. onViewCreated
 * builds one list, items, holding a copy of the placement as a header, a SummaryItem and the
 * placement's logs, and hands it to a LogAdapter. filterLogs rebuilds that same list from the tag
 * set chosen in AiLogFilterView, and refreshList redraws the adapter and the filter row. Two
 * floating buttons scroll to the top, which also reloads the logs, or to the bottom, and
 * hideFilter animates the filter panel away.
 */
package com.mitavio.testsuite.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitavio.sdk.inspector.InspectorManager;
import com.mitavio.sdk.inspector.logs.BaseLog;
import com.mitavio.sdk.inspector.logs.InitLog;
import com.mitavio.sdk.inspector.logs.PlacementLog;
import com.mitavio.testsuite.R;
import com.mitavio.testsuite.adinspector.view.AiLogFilterItemView;
import com.mitavio.testsuite.adinspector.view.AiLogFilterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AiLogFragment extends BaseFragment implements LogAdapter.Listener {

    /**
     * A copy of the configured placement, shown as the first list entry; every rebuild in
     * filterLogs puts it back at index 0.
     */
    public AdInspectorPlacement summaryHeader;
    public SummaryItem summaryItem;
    public List<BaseLog> logs;
    public int placementId;

    public AiLogFilterItemView filterItem;
    public AiLogFilterView filterView;
    public View filterLayer;
    public View filterShadow;
    public LogAdapter adapter;
    /**
     * Shared with the adapter: entries 0 and 1 are summaryHeader and summaryItem, and the logs
     * follow. The list is mutated in place and then the adapter is notified.
     */
    public List<Object> items;
    /**
     * The last tag set applied. loadLogs reuses it so a reload keeps the current filter; null
     * means no filter.
     */
    public Set<Integer> selectedTags;
    public RecyclerView logRecycler;

    public static AiLogFragment newInstance(int pId) {
        Bundle args = new Bundle();
        AiLogFragment fragment = new AiLogFragment();
        args.putInt("p_id", pId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.adts_ai_fragment_detail, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onViewCreated, so adapter and filterItem are already set when this
        // is called.
        refreshList();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        filterShadow = view.findViewById(R.id.adts_log_filter_shadow);
        filterItem = view.findViewById(R.id.adts_ai_log_filter_item);
        filterItem.setBackgroundResource(R.color.adts_FFFFFF);
        items = new ArrayList<>();
        // Without arguments the id becomes -1; the result of findPlacement is used directly below.
        placementId = getArguments() != null ? getArguments().getInt("p_id") : -1;
        AdInspectorPlacement placement = ConfigHolder.config.findPlacement(placementId);
        summaryHeader = new AdInspectorPlacement();
        summaryHeader.type = placement.type;
        summaryHeader.id = placement.id;
        summaryHeader.region = placement.region;
        summaryHeader.name = placement.name;
        summaryHeader.size = placement.size;
        summaryHeader.count = placement.count;
        summaryHeader.flags = placement.flags;
        summaryHeader.state = placement.state;

        // The header copy is forced to state 1 whatever the placement's own state is, while the
        // placement object itself is left unchanged.
        summaryHeader.state = 1;
        items.add(summaryHeader);

        summaryItem = new SummaryItem();
        items.add(summaryItem);

        // Logs are looked up by the placement id as a string. With no PlacementLog, logs stays
        // null and the list holds only the two header entries.
        PlacementLog placementLog = InspectorManager.getInstance().getPlacementLog("" + placementId);
        logs = placementLog == null ? null : placementLog.getLogList();
        if (logs != null) {
            items.addAll(logs);
        }
        adapter = new LogAdapter(items, this);

        filterLayer = view.findViewById(R.id.adts_ai_filter_layer);
        filterView = view.findViewById(R.id.adts_filter_view);
        filterView.setOnActionListener(new AiLogFilterView.OnActionListener() {
            @Override
            public void onApply(Set<Integer> set) {
                filterLogs(set);
            }
        });
        logRecycler = view.findViewById(R.id.adts_recycler);
        FragmentActivity activity = getActivity();
        // The offset passed to FabScrollListener is the status bar height plus 56dp.
        int top = StatusBarHelper.getHeight(activity) +
                TestSuiteUtils.dpToPx(activity, 56.0F);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        logRecycler.setLayoutManager(linearLayoutManager);
        logRecycler.addItemDecoration(new DividerDecoration());
        logRecycler.addOnScrollListener(new FabScrollListener(this,
                linearLayoutManager, top));
        logRecycler.setAdapter(adapter);

        view.findViewById(R.id.adts_fab_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides scrolling to the top, this refetches the logs and reapplies
                // selectedTags.
                logRecycler.smoothScrollToPosition(0);
                loadLogs();
            }
        });
        view.findViewById(R.id.adts_fab_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!items.isEmpty()) {
                    logRecycler.smoothScrollToPosition(items.size() - 1);
                }
            }
        });
    }

    /**
     * Returns without change when the fragment is detached or no logs are loaded, so items is not
     * rebuilt then. A null or empty set restores all logs. Otherwise an InitLog is kept when its
     * log tag is in the set, and any other log when its event tag is; for example, the set {3}
     * keeps an InitLog with log tag 3 and a log with event tag 3 and drops the rest. Null log
     * entries are skipped.
     */
    public final void filterLogs(Set<Integer> set) {
        if (getActivity() == null) {
            return;
        }
        if (logs == null || logs.isEmpty()) {
            return;
        }
        selectedTags = set;
        // The summary item carries the set so that filterItem.bindData in refreshList can show the
        // active filter.
        summaryItem.filter = set;
        if (set == null || set.isEmpty()) {
            items.clear();
            items.add(summaryHeader);
            items.add(summaryItem);
            items.addAll(logs);
        } else {
            List<BaseLog> fl = new ArrayList<>();
            for (BaseLog log : logs) {
                if (log == null) {
                    continue;
                }
                if (log instanceof InitLog) {
                    if (set.contains(log.getLogTag())) {
                        fl.add(log);
                    }
                } else {
                    if (set.contains(log.getEventTag())) {
                        fl.add(log);
                    }
                }
            }
            items.clear();
            items.add(summaryHeader);
            items.add(summaryItem);
            items.addAll(fl);
        }
        refreshList();
    }


    public void hideFilter() {
        // The panel is hidden only when the adts_top_out animation ends, through
        // HideAnimationListener.
        Animation filterOut = AnimationUtils.loadAnimation(getActivity(), R.anim.adts_top_out);
        filterOut.setAnimationListener(new HideAnimationListener(this));
        filterView.startAnimation(filterOut);
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
        filterItem.bindData(summaryItem, this);
    }

    public final void loadLogs() {
        // Refetches the placement's log list and reapplies selectedTags. If the new list is null
        // or empty, filterLogs returns early and items keeps its previous entries.
        PlacementLog placementLog = InspectorManager.getInstance().getPlacementLog("" + placementId);
        logs = placementLog == null ? null : placementLog.getLogList();
        filterLogs(selectedTags);
    }
}
