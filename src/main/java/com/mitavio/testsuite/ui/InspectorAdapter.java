/*
 * Feeds a RecyclerView from an AdInspectorConfig. Position 0 is a text header built in code, and
 * each later position n shows placement n-1 in an inflated placement row. The placement list is
 * the config's list object as it stood at construction, so later changes to that list show here
 * but a new list assigned to the config does not.
 */
package com.mitavio.testsuite.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitavio.testsuite.R;

import java.util.List;

/**
 * The ad inspector's placements: a header with the app and its region, then one row per
 * placement. A row opens the placement's logs through the listener.
 */
public class InspectorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final AdInspectorConfig config;
    public final List<AdInspectorPlacement> placements;
    public final ItemListener listener;

    public InspectorAdapter(AdInspectorConfig config, ItemListener listener) {
        this.config = config;
        this.placements = config.placements;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets view type 0, the header. Every other position gets 1.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // The header row is always counted, so a null placement list still gives one row and three
        // placements give four.
        return 1 + (placements == null ? 0 : placements.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            TextView header = new TextView(parent.getContext());
            int pad = parent.getResources().getDimensionPixelSize(R.dimen.adts_16dp);
            // The bottom padding is zero, so the first placement row sits directly below the text.
            header.setPadding(pad, pad, pad, 0);
            return new RecyclerView.ViewHolder(header) {
            };
        }
        return new PlacementViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adts_ai_item_placement, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // For a placement row, bind receives the position, placement position-1, the listener, and
        // a flag that is true for every placement row but the last. With three placements,
        // positions 1 and 2 pass true and position 3 passes false.
        if (position == 0) {
            ((TextView) holder.itemView).setText(config.appName + "  " + config.appId + "\nRegion: " + config.region);
        } else {
            ((PlacementViewHolder) holder).bind(position, placements.get(position - 1), listener, position < placements.size());
        }
    }

    /** The screen that a placement row opens the placement's logs from. */
    public interface ItemListener {
    }
}
