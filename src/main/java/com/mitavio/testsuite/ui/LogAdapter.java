/*
 * Binds a mixed List<Object> to a RecyclerView and picks each row's view type from the item's
 * class: a placement header, a filter row, an inventory log, a waterfall log, or any other item as
 * a one-line event. onCreateViewHolder builds the view for each type, and onBindViewHolder casts
 * the item back by that same type. Both switches must therefore stay in step with getItemViewType.
 */
package com.mitavio.testsuite.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitavio.sdk.inspector.logs.BaseLog;
import com.mitavio.sdk.inspector.logs.InventoryLog;
import com.mitavio.sdk.inspector.logs.WaterfallLog;
import com.mitavio.testsuite.R;
import com.mitavio.testsuite.adinspector.view.AiLogFilterItemView;

import java.util.List;

/**
 * A placement's log list: the placement's header, its filter row, then one row per log: an
 * inventory change, a waterfall with its instances, or a one-line init, tags or user id event.
 */
public class LogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids shared by getItemViewType and both switches.
     */
    public static final int HEADER = 0, SUMMARY = 1, INVENTORY = 2, WATERFALL = 3, EVENT = 4;
    public final List<Object> items;
    public final Listener listener;

    public LogAdapter(List<Object> items, Listener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // The checks run in this order, and anything that matches none, including null, becomes
        // EVENT.
        return item instanceof AdInspectorPlacement ? HEADER : item instanceof SummaryItem ? SUMMARY
                : item instanceof InventoryLog ? INVENTORY : item instanceof WaterfallLog ? WATERFALL : EVENT;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // 16dp in pixels, used by the waterfall and event rows built in code.
        int pad = parent.getResources().getDimensionPixelSize(R.dimen.adts_16dp);
        switch (viewType) {
            case HEADER:
                return new PlacementViewHolder(inflater.inflate(R.layout.adts_ai_item_placement, parent, false));
            case SUMMARY:
                // The filter row is created in code with no attribute set.
                return new RecyclerView.ViewHolder(new AiLogFilterItemView(parent.getContext(), null)) {
                };
            case INVENTORY:
                return new LogViewHolder(inflater.inflate(R.layout.adts_ai_item_log_inventory, parent, false));
            case WATERFALL:
                LinearLayout row = new LinearLayout(parent.getContext());
                row.setOrientation(LinearLayout.VERTICAL);
                row.setPadding(pad, pad, pad, pad);
                // Child 0 is the title and child 1 is the waterfall view. Binding reads them by
                // index, so this order must hold.
                row.addView(new TextView(parent.getContext()));
                row.addView(new WaterfallLogView(parent.getContext()));
                return new RecyclerView.ViewHolder(row) {
                };
            default:
                TextView text = new TextView(parent.getContext());
                text.setPadding(pad, pad, pad, pad);
                return new RecyclerView.ViewHolder(text) {
                };
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        // Switches on the holder's view type, so each cast below matches the view built for that
        // type.
        switch (holder.getItemViewType()) {
            // The placement header gets no listener and a false flag.
            case HEADER:
                ((PlacementViewHolder) holder).bind(position, (AdInspectorPlacement) item, null, false);
                break;
            // The listener must be an AiLogFragment, or this cast throws ClassCastException.
            case SUMMARY:
                ((AiLogFilterItemView) holder.itemView).bindData((SummaryItem) item, (AiLogFragment) listener);
                break;
            case INVENTORY:
                ((LogViewHolder) holder).bind(item);
                break;
            case WATERFALL:
                WaterfallLog waterfall = (WaterfallLog) item;
                // The title is the start time, "Waterfall" and the rule name, with "  Error" added
                // unless the event tag is 4001. Tag 4002, for example, ends with "  Error".
                LinearLayout row = (LinearLayout) holder.itemView;
                ((TextView) row.getChildAt(0)).setText(TestSuiteUtils.formatTime(waterfall.getStart()) + "  Waterfall "
                        + waterfall.getMediationRuleName() + (waterfall.getEventTag() == 4001 ? "" : "  Error"));
                ((WaterfallLogView) row.getChildAt(1)).setData(waterfall);
                break;
            // A null item shows empty text. Any other item here must be a BaseLog or the cast
            // throws.
            default:
                ((TextView) holder.itemView).setText(item == null ? "" : describe((BaseLog) item));
        }
    }

    /** The line of an init, custom tags or user id log. */
    public static String describe(BaseLog log) {
        String time = TestSuiteUtils.formatTime(log.getStart()) + "  ";
        int tag = log.getEventTag();
        // Log tag 1 marks an init log: event tag 1001 reads as success and any other tag as error.
        if (log.getLogTag() == 1) {
            return time + (tag == 1001 ? "SDK init Success" : "SDK init Error");
        }
        // Any other log tag counts as a user id log when the event tag is 3002 and as a tags log
        // otherwise. Log tag 2 with event tag 3001 gives "Custom tags changed".
        return time + (tag == 3002 ? "Custom user id changed" : "Custom tags changed");
    }

    /** The screen of the list, which the filter row opens its filter panel on. */
    public interface Listener {
    }
}
