/*
 * Hosts the network list screen. onViewCreated binds the progress, error and list views used by
 * InitStatusFragment and starts TestSuiteManager's init with this fragment as its callback. On
 * success, onSuccess copies and sorts the configured networks, puts an AppItem header before them
 * and hands the list to NetworkAdapter, whose holders get this fragment for clicks.
 * onStatusChanged tints the status bar with the severity's text colour.
 */
package com.mitavio.testsuite.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitavio.testsuite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The test suite's network list: it starts the init, then shows the app's header and each ad
 * network with its checks, networks with more errors first. A row opens the network's detail.
 * A host adds it to its activity after setting AppKeyProvider's app key.
 */
public class NetworkListFragment extends InitStatusFragment implements ClickListener, StatusCallback {
    public RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.adts_fragment_network_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The base class switches between progress, error and content views, so these are bound
        // before the init starts; the recycler serves as the content view.
        progressView = view.findViewById(R.id.adts_progress);
        errorView = view.findViewById(R.id.adts_init_error);
        recyclerView = view.findViewById(R.id.adts_recycler);
        contentView = recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Init starts last, after every view and the layout manager are in place.
        TestSuiteManager.initTestSuite(this);
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        // The copy keeps sorting from reordering TestSuiteManager's shared config list; sort(null)
        // uses AdNetworkInfo's own Comparable ordering.
        List<AdNetworkInfo> networks = new ArrayList<>(TestSuiteManager.adnConfig.networks);
        networks.sort(null);
        List<DisplayItem> items = new ArrayList<>();
        // The header is built from the same sorted networks and sits at position 0, ahead of them.
        items.add(new AppItem(requireContext(), networks));
        items.addAll(networks);
        recyclerView.setAdapter(new NetworkAdapter(items, this));
    }

    @Override
    public void onStatusChanged(CaptionSeverity severity) {
        requireActivity().getWindow().setStatusBarColor(ContextCompat.getColor(requireContext(), severity.textColorRes));
    }

    /** The header row, then one row per network. */
    public static class NetworkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final List<DisplayItem> items;
        public final NetworkListFragment screen;

        public NetworkAdapter(List<DisplayItem> items, NetworkListFragment screen) {
            this.items = items;
            this.screen = screen;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the ItemType ordinal, so onCreateViewHolder compares it against
            // HEADER_ITEM.ordinal().
            return items.get(position).getItemType().ordinal();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == ItemType.HEADER_ITEM.ordinal()) {
                return new AppHeaderViewHolder(inflater.inflate(R.layout.adts_item_app_header, parent, false));
            }
            // Any type other than the header gets a network row.
            return new AdnItemHolder(inflater.inflate(R.layout.adts_item_network, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The last-row flag is true only for the final position: with a header and three
            // networks, only position 3.
            if (holder instanceof AppHeaderViewHolder) {
                ((AppHeaderViewHolder) holder).bind(items.get(position), screen);
            } else {
                ((AdnItemHolder) holder).bind(position, items.get(position), screen, position == items.size() - 1);
            }
        }
    }
}
