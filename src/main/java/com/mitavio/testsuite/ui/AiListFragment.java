/*
 * Inflates the list layout, then fetches the inspector config on AppExecutors.executor for the app
 * key read from AppKeyProvider. It posts the result back to the main thread to store it in
 * ConfigHolder and attach an InspectorAdapter with this fragment as item listener. onResume
 * rebinds the rows once an adapter exists.
 */
package com.mitavio.testsuite.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitavio.testsuite.R;

/**
 * The ad inspector's placement list: fetches the inspector's init data for the host's app key,
 * keeps it in ConfigHolder and lists its placements with their newest log.
 */
public class AiListFragment extends BaseFragment implements InspectorAdapter.ItemListener {
    public RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.adts_ai_fragment_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.adts_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The application context is captured so the background fetch holds no reference to the
        // activity.
        Context context = requireContext().getApplicationContext();
        String appKey = AppKeyProvider.getInstance().appKey;
        AppExecutors.executor.execute(() -> {
            AdInspectorConfig config = TestSuiteManager.fetchAdInspectorInfo(context, appKey);
            AdDispatcher.mainHandler.post(() -> {
                // ConfigHolder takes the result even when it is null or the view is gone; only
                // attaching the adapter needs both.
                ConfigHolder.config = config;
                if (config != null && getView() != null) {
                    recyclerView.setAdapter(new InspectorAdapter(config, this));
                }
            });
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Until the fetch returns there is no adapter, so an early resume skips the refresh.
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
