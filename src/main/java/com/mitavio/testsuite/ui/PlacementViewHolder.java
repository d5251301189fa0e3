/*
 * Binds one placement row in the inspector list: its name, instance count and most recent log
 * entry, an icon chosen by ad type and, for inventory-based types, an available/total inventory
 * count. bind reads the placement's log from InspectorManager and the inventory figures through
 * TestSuiteUtils. It also sets a click handler that opens TsAiDetailActivity for the placement id.
 * Because holders are recycled, bind sets caption visibility again on each call before deciding
 * what to show.
 */
package com.mitavio.testsuite.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mitavio.sdk.inspector.InspectorManager;
import com.mitavio.sdk.inspector.logs.BaseLog;
import com.mitavio.sdk.inspector.logs.InventoryLog;
import com.mitavio.sdk.inspector.logs.PlacementLog;
import com.mitavio.sdk.inspector.logs.WaterfallLog;
import com.mitavio.testsuite.R;
import com.mitavio.testsuite.adinspector.activities.TsAiDetailActivity;
import com.mitavio.testsuite.adinspector.view.AiCaptionView;

public class PlacementViewHolder extends RecyclerView.ViewHolder {

    public final Context context;

    public View contentView;
    public final View lineView;

    public final ImageView typeIcon;

    public final TextView placementNameText;
    public final AiCaptionView inventoryCaption;
    public final AiCaptionView instanceCaption;
    public final AiCaptionView lastLogCaption;
    /**
     * Both fields are written by bindInventory. inventorySize is updated only for placements that
     * are not promote cards, so a promote card keeps the value from an earlier binding.
     */
    public int availableCount;
    public int inventorySize;

    public PlacementViewHolder(View view) {
        super(view);
        contentView = view.findViewById(R.id.adts_adn_item_content);
        context = view.getContext();
        lineView = view.findViewById(R.id.adts_item_line);
        typeIcon = view.findViewById(R.id.adts_img_ad_type);
        placementNameText = view.findViewById(R.id.adts_placement_name);
        inventoryCaption = view.findViewById(R.id.adts_inventory);
        instanceCaption = view.findViewById(R.id.adts_instance);
        lastLogCaption = view.findViewById(R.id.adts_last_log);
    }

    public void bind(int position, Countable item, InspectorAdapter.ItemListener listener, boolean showLine) {
        // Items that are not an AdInspectorPlacement leave the holder untouched.
        if (!(item instanceof AdInspectorPlacement)) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        // Position 1 gets an 8dp top margin and every other position gets 20dp; the existing
        // layout params object is changed in place.
        if (position == 1) {
            layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.adts_8dp);
        } else {
            layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.adts_20dp);
        }
        final AdInspectorPlacement placement = (AdInspectorPlacement) item;
        placementNameText.setText(placement.name);
        lineView.setVisibility(showLine ? View.VISIBLE : View.GONE);
        int instanceSize = 0;
        //Instance
        if (placement.instances != null && !placement.instances.isEmpty()) {
            // A null or empty instance list counts as 0, giving "Instance  0".
            instanceSize = placement.instances.size();
        }
        instanceCaption.setCaption(2, "Instance  " + instanceSize);

        //Last Log
        String keyId = "" + placement.id;
        // Placement logs are looked up with the placement id turned into a string.
        PlacementLog log = InspectorManager.getInstance().getPlacementLog(keyId);
        if (log == null || log.getLogList() == null || log.getLogList().isEmpty()) {
            lastLogCaption.setVisibility(View.GONE);
        } else {
            lastLogCaption.setVisibility(View.VISIBLE);
            // Only the first entry of the list is shown; a null first entry hides the caption,
            // just as an empty list does.
            BaseLog lastLog = log.getLogList().get(0);
            if (lastLog == null) {
                lastLogCaption.setVisibility(View.GONE);
            } else {
                lastLogCaption.setVisibility(View.VISIBLE);
                int logTag = lastLog.getLogTag();
                String time = TestSuiteUtils.formatTime(lastLog.getStart());
                switch (logTag) {
                    case 1:
                        String content;
                        // Event 1001 means success; any other event tag under log tag 1 is
                        // reported as an error.
                        if (lastLog.getEventTag() == 1001) {
                            content = time + " SDK init Success";
                        } else {
                            content = time + " SDK init Error";
                        }
                        lastLogCaption.setCaption(6, content);
                        break;
                    case 2:
                        // The cast assumes a log with tag 2 is always an InventoryLog, and another
                        // class would throw ClassCastException. Example: event 2001 with 2
                        // available of 3 gives "<time> Inventory in 2/3".
                        InventoryLog inventoryLog = (InventoryLog) lastLog;
                        String action;
                        if (inventoryLog.getEventTag() == 2001) {
                            action = " Inventory in";
                        } else {
                            action = " Inventory out";
                        }
                        lastLogCaption.setCaption(1, time + action + " " + inventoryLog.getAvailableSize() + "/" + inventoryLog.getInventorySize());
                        break;
                    case 3:
                        int tag = lastLog.getEventTag();
                        // Event tags 3001, 3003 and 3004 share the custom-tags text, and 3002 gets
                        // the user-id text; any other tag sets no caption.
                        if (tag == 3001 || tag == 3003 || tag == 3004) {
                            lastLogCaption.setCaption(4, time + " Custom tags changed Success");
                        } else if (tag == 3002) {
                            lastLogCaption.setCaption(3, time + " Custom user id changed Success");
                        }
                        break;
                    case 4:
                        String waterFallName = ((WaterfallLog) lastLog).getMediationRuleName();
                        if (lastLog.getEventTag() == 4001) {
                            int size = TestSuiteUtils.countTaggedLogs(((WaterfallLog) lastLog).getInstanceLogs());
                            // Example: a count of 1 gives "1 Fill", 3 gives "3 Fills", and 0 gives
                            // an empty string, so the caption ends with the rule name and a space.
                            String fill = size == 1 ? "1 Fill" : size > 1 ? size + " Fills" : "";
                            lastLogCaption.setCaption(5, time + " " + waterFallName + " " + fill);
                        } else {
                            lastLogCaption.setCaption(5, time + " " + waterFallName + " Error");
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // Do different action depend on ad type
        inventoryCaption.setVisibility(View.VISIBLE);
        // Banner (0) and splash (4) hide the inventory caption, which was just made visible
        // because a recycled holder may have hidden it. Native, interstitial and rewarded show a
        // computed total, and type 5 shows a fixed total of 1. An unknown type keeps whatever icon
        // the holder showed last.
        switch (placement.type) {
            case 0:
                inventoryCaption.setVisibility(View.GONE);
                typeIcon.setImageResource(R.drawable.adts_ai_banner);
                break;
            case 1:
                bindInventory(placement, false);
                typeIcon.setImageResource(R.drawable.adts_ai_native);
                break;
            case 4:
                inventoryCaption.setVisibility(View.GONE);
                typeIcon.setImageResource(R.drawable.adts_ai_splash);
                break;
            case 3:
                bindInventory(placement, false);
                typeIcon.setImageResource(R.drawable.adts_ai_intersititial);
                break;
            case 2:
                bindInventory(placement, false);
                typeIcon.setImageResource(R.drawable.adts_ai_rewarded_video);
                break;
            case 5:
                bindInventory(placement, true);
                typeIcon.setImageResource(R.drawable.adts_ai_promote_card);
                break;
            default:
                break;
        }
        // The listener must be an AiListFragment, or the cast throws; with a null listener, taps
        // do nothing.
        contentView.setOnClickListener(v -> {
            if (listener != null) {
                Fragment placementListFragment = (AiListFragment) listener;
                if (item instanceof AdInspectorPlacement) {
                    TsAiDetailActivity.start(placementListFragment.getActivity(), placement.id);
                }
            }
        });
    }

    /**
     * Example: 2 available instances and a resolved size of 5 give "Inventory  2/5", while a
     * promote card with the same 2 gives "Inventory  2/1".
     */
    public final void bindInventory(AdInspectorPlacement placement, boolean isPromoteCard) {
        availableCount = TestSuiteUtils.countAvailableInstances(placement.id);
        if (isPromoteCard) {
            inventoryCaption.setCaption(1, "Inventory  " + availableCount + "/1");
        } else {
            inventorySize = TestSuiteUtils.resolveInventorySize(placement);
            inventoryCaption.setCaption(1, "Inventory  " + availableCount + "/" + inventorySize);
        }

    }
}
