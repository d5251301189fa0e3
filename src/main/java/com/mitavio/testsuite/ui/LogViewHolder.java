/*
 * Binds one inventory log entry into a row showing the event name, the ad delta, the
 * available/total counts and the elapsed time, plus an optional instance sub-row with revenue and
 * name. bind rebuilds the sub-row each time and leaves it collapsed. A click on the guide area
 * toggles the sub-row and copies the new state into the log through setExpand. The log field is
 * replaced on each valid bind, and expanded is reset whenever a sub-row is built, because
 * RecyclerView reuses holders for other entries.
 */
package com.mitavio.testsuite.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitavio.sdk.inspector.logs.InventoryLog;
import com.mitavio.sdk.utils.model.BaseInstance;
import com.mitavio.testsuite.R;

public class LogViewHolder extends RecyclerView.ViewHolder {

    public final TextView timeView;
    public final TextView statusView;
    public TextView adsView;
    public TextView nameView;
    public LinearLayout instanceLayout;
    public InventoryLog log;
    /**
     * Records whether the instance sub-row is open; the click handler flips it after updating the
     * layout, the arrow and the log.
     */
    public boolean expanded = false;
    public ImageView arrowView;
    public Context context;

    public LogViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        timeView = itemView.findViewById(R.id.adts_log_time);
        statusView = itemView.findViewById(R.id.adts_log_status);
        adsView = itemView.findViewById(R.id.adts_ai_ads);
        instanceLayout = itemView.findViewById(R.id.adts_instance_layout);
        nameView = itemView.findViewById(R.id.adts_log_name);
        arrowView = itemView.findViewById(R.id.adts_img_tag_arrow);
        itemView.findViewById(R.id.adts_layout_instance_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before any log has been bound do nothing.
                if (log != null) {
                    if (expanded) {
                        log.setExpand(false);
                        instanceLayout.setVisibility(View.GONE);
                        arrowView.setImageResource(R.drawable.adts_ai_expand);
                    } else {
                        log.setExpand(true);
                        instanceLayout.setVisibility(View.VISIBLE);
                        arrowView.setImageResource(R.drawable.adts_ai_collapse);
                    }
                    expanded = !expanded;
                }
            }
        });
    }

    public void bind(Object data) {
        // Anything other than an InventoryLog, including null, is ignored and leaves the previous
        // contents in place.
        if (!(data instanceof InventoryLog)) {
            return;
        }
        InventoryLog inventoryLog = (InventoryLog) data;
        this.log = inventoryLog;
        int eventTag = inventoryLog.getEventTag();
        // Only tags 2001 and 2002 set a name and an ad delta; any other tag clears the name only.
        if (eventTag == 2001) {
            nameView.setText("Inventory in");
            adsView.setText("+1 Ad");
        } else if (eventTag == 2002) {
            nameView.setText("Inventory out");
            adsView.setText("-1 Ad");
        } else {
            nameView.setText("");
        }
        // Shown as available over total, for example 3/5 when 3 of 5 are available.
        statusView.setText(inventoryLog.getAvailableSize() + "/" + inventoryLog.getInventorySize());
        timeView.setText(TestSuiteUtils.formatTimeSpan(inventoryLog.getStart(), inventoryLog.getRecordTime()));

        BaseInstance instance = inventoryLog.getInstance();
        if (instance == null) {
            instanceLayout.setVisibility(View.GONE);
        } else {
            instanceLayout.setVisibility(View.VISIBLE);
            // Removing all children drops the sub-row left by a previous bind, so a reused holder
            // never shows two.
            instanceLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.adts_ai_item_log_inventory_in, instanceLayout, false);
            TextView ecpmText = view.findViewById(R.id.adts_instance_revenue);
            TextView instNameText = view.findViewById(R.id.adts_instance_name);
            ecpmText.setText(TestSuiteUtils.formatRevenue(inventoryLog.getRevenue()));

            // Name followed by a bid icon span
            String nameStr = instance.getName() + "  ";
            SpannableString spannableString = new SpannableString(nameStr);
            if (instance.isBid()) {
                spannableString.setSpan(TestSuiteUtils.createBiddingIconSpan(context), nameStr.length() - 1, nameStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            instNameText.setText(spannableString);

            view.findViewById(R.id.adts_item_line).setVisibility(View.GONE);
            instanceLayout.addView(view);

            // The sub-row was made visible above only so it could be filled; here it is collapsed
            // again, and the arrow and the log's expand state are reset to match.
            this.expanded = false;
            arrowView.setImageResource(R.drawable.adts_ai_expand);
            instanceLayout.setVisibility(View.GONE);
            inventoryLog.setExpand(false);
        }
    }
}
