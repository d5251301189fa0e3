/*
 * Shows a bottom-anchored dialog describing one placement's ad inventory. The placement must be
 * assigned before the dialog is created, because onCreate reads it once to fill the inventory
 * count, the refresh interval and a list of loaded instances from InspectorManager. The nested
 * adapter and view holder render each instance's name, bidding or waterfall type, load time and
 * revenue. With no placement, only the empty layout is shown.
 */
package com.mitavio.testsuite.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitavio.sdk.inspector.InspectorManager;
import com.mitavio.sdk.utils.model.BaseInstance;
import com.mitavio.testsuite.R;

import java.util.List;
import java.util.Map;

public class InspectorDialog extends Dialog {
    /**
     * Read only in onCreate, so changing it after the dialog is first shown does not refresh the
     * views.
     */
    public AdInspectorPlacement placement;
    public ImageView iconImage;
    public TextView inventoryNumText;
    public TextView intervalText;
    public RecyclerView contentRecycler;

    public InspectorDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Overridden later by setCancelable(true), so the dialog ends up cancelable by back press
        // and outside touch.
        setCancelable(false);

        Window window = getWindow();
        if (null != window) {
            View decorView = window.getDecorView();
            // Removing decor padding and using MATCH_PARENT width lets the sheet span the full
            // screen width.
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.adts_DialogThemeBottomAnim);
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawableResource(R.drawable.adts_ai_dialog_bg_top16dp);
        }

        setContentView(R.layout.adts_ai_list_dialog);
        this.iconImage = findViewById(R.id.adts_icon_img);
        this.inventoryNumText = findViewById(R.id.adts_inventory_num);
        this.intervalText = findViewById(R.id.adts_inventory_interval);
        this.contentRecycler = findViewById(R.id.adts_content_recycler);

        setCanceledOnTouchOutside(true);
        setCancelable(true);

        if (null != this.placement) {
            List<BaseInstance> instances = InspectorManager.getInstance().getAvailableInstance(this.placement.id + "");
            int loadedCount = 0;
            // The list adapter is attached only when instances exist; otherwise the recycler stays
            // empty and the count shows 0.
            if (instances != null && !instances.isEmpty()) {
                loadedCount = instances.size();
                contentRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
                InstanceAdapter adapter = new InstanceAdapter(instances);
                contentRecycler.setAdapter(adapter);
            }

            int maxCount = TestSuiteUtils.resolveInventorySize(this.placement);
            // For example, 2 loaded instances against a size of 5 show "Inventory: 2/5".
            inventoryNumText.setText("Inventory: " + loadedCount + "/" + maxCount);

            int intervalSec = InspectorManager.getInstance().getIntervalTime(this.placement.id + "");
            // A non-positive interval from InspectorManager falls back to the first rateLimits
            // value in the map's iteration order, or to 30 seconds when there are no rate limits;
            // for example, 0 with rateLimits {1: 60} shows 60s.
            if (intervalSec <= 0) {
                Map<Integer, Integer> intervalMap = this.placement.rateLimits;
                if (intervalMap != null && !intervalMap.isEmpty()) {
                    for (Map.Entry<Integer, Integer> entry : intervalMap.entrySet()) {
                        intervalSec = entry.getValue();
                        break;
                    }
                } else {
                    intervalSec = 30;
                }
            }

            intervalText.setText("Interval:" + "  " + intervalSec + "s");
            iconImage.setImageResource(R.drawable.adts_ai_detail_inventory);
        }
    }

    public class InstanceViewHolder extends RecyclerView.ViewHolder {
        public final View lineView;
        public final TextView nameText;
        public final ImageView biddingIcon;
        public final TextView biddingTypeText;
        public final TextView timeText;
        public final TextView revenueText;

        public InstanceViewHolder(View itemView) {
            super(itemView);

            lineView = itemView.findViewById(R.id.adts_item_line);
            nameText = itemView.findViewById(R.id.adts_instance_name);
            biddingIcon = itemView.findViewById(R.id.adts_icon_bidding);
            biddingTypeText = itemView.findViewById(R.id.adts_bidding_type);
            timeText = itemView.findViewById(R.id.adts_instance_time);
            // Time and revenue views are forced visible here, as this dialog always fills them in.
            timeText.setVisibility(View.VISIBLE);
            revenueText = itemView.findViewById(R.id.adts_instance_revenue);
            revenueText.setVisibility(View.VISIBLE);
        }
    }

    public class InstanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final List<BaseInstance> instances;

        public InstanceAdapter(List<BaseInstance> instances) {
            this.instances = instances;
        }

        @Override
        public int getItemCount() {
            return this.instances.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            InstanceViewHolder viewHolder = (InstanceViewHolder) holder;
            BaseInstance instance = this.instances.get(position);

            // The divider is hidden only under the last row, so n rows show n - 1 lines.
            final boolean isLastItem = position == this.instances.size() - 1;
            viewHolder.lineView.setVisibility(isLastItem ? View.GONE : View.VISIBLE);
            //设置内容
            viewHolder.nameText.setText(instance.getName());
            // Only hb equal to 1 counts as bidding; any other value is labelled Waterfall.
            if (instance.getHb() == 1) {
                viewHolder.biddingIcon.setVisibility(View.VISIBLE);
                viewHolder.biddingTypeText.setText("Bidding");
            } else {
                viewHolder.biddingIcon.setVisibility(View.GONE);
                viewHolder.biddingTypeText.setText("Waterfall");
            }

            viewHolder.timeText.setText(TestSuiteUtils.formatTime(instance.getLoadStart()));
            viewHolder.revenueText.setText(TestSuiteUtils.formatRevenue(instance.getRevenue()));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false so RecyclerView attaches the row itself; each row
            // uses this one view type.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adts_ai_item_instance, parent, false);
            return new InstanceViewHolder(view);
        }
    }
}
