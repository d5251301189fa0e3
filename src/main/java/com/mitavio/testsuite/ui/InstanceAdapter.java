/*
 * Binds each AdUnit to an inflated row showing its placement id, a format name taken from its
 * adType, and its status. The Load and Show buttons call AdDispatcher with a new Result built for
 * that unit. Result posts each outcome to the main handler. There it sets the unit's status, keeps
 * any non-null ad object, and redraws the whole list.
 */
package com.mitavio.testsuite.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitavio.testsuite.R;

import java.util.List;

/**
 * A network's waterfall instances, each with its format and test state, loaded and shown through
 * AdDispatcher. A loaded banner or native ad is kept in the instance for its show.
 */
public class InstanceAdapter extends RecyclerView.Adapter<InstanceAdapter.Holder> {
    /**
     * Indexed by adType: 0 gives Banner and 4 gives Splash.
     */
    public static final String[] FORMATS = {"Banner", "Native", "Rewarded", "Interstitial", "Splash"};
    /**
     * Its context is cast to Activity on every bind, so the RecyclerView must be built with an
     * Activity context or binding throws ClassCastException.
     */
    public final RecyclerView recyclerView;
    /**
     * Held by reference and never copied. getItemCount needs it to be non-null.
     */
    public List<AdUnit> items;

    public InstanceAdapter(RecyclerView recyclerView, List<AdUnit> items) {
        this.recyclerView = recyclerView;
        this.items = items;
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    public void setItems(List<AdUnit> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adts_item_instance, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AdUnit unit = items.get(position);
        // An adType outside 0 to 4 gives an empty format name, and adType 2 gives "Rewarded".
        String format = unit.adType >= 0 && unit.adType < FORMATS.length ? FORMATS[unit.adType] : "";
        holder.nameText.setText(unit.placementId);
        holder.statusText.setText(format + "  " + unit.status);
        Activity activity = (Activity) recyclerView.getContext();
        // The lambda captures this unit, so a Result writes its outcome to the same AdUnit even if
        // the row has since been rebound to another item.
        holder.loadButton.setOnClickListener(v -> AdDispatcher.loadAd(unit.instanceId, activity, unit.networkId, unit, new Result(unit)));
        // Show is enabled only after a successful load. WAITING and FAILED both disable it.
        holder.showButton.setEnabled(unit.status == LoadStatus.SUCCESS);
        holder.showButton.setOnClickListener(v -> AdDispatcher.showAd(unit.instanceId, activity, unit.networkId, unit, new Result(unit)));
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView statusText;
        public final View loadButton;
        public final View showButton;

        public Holder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.adts_instance_name);
            statusText = itemView.findViewById(R.id.adts_instance_status);
            loadButton = itemView.findViewById(R.id.adts_instance_load);
            showButton = itemView.findViewById(R.id.adts_instance_show);
        }
    }

    /** Sets the instance's state from the load's outcome, on the main thread. */
    public class Result implements ShowCallback {
        public final AdUnit unit;

        public Result(AdUnit unit) {
            this.unit = unit;
        }

        /**
         * Posting keeps the status write and notifyDataSetChanged on the main thread, whatever
         * thread the callback arrives on.
         */
        public void update(LoadStatus status, Object ad) {
            AdDispatcher.mainHandler.post(() -> {
                unit.status = status;
                // A null ad leaves the earlier ad object in place, so a failed load does not clear
                // an ad that was already loaded.
                if (ad != null) {
                    unit.adObject = ad;
                }
                notifyDataSetChanged();
            });
        }

        /**
         * The ad object passed here becomes unit.adObject.
         */
        public void onLoadSuccess(int requestId, Object adObject) { update(LoadStatus.SUCCESS, adObject); }

        public void onLoadFailed(int requestId, String code, String message) { update(LoadStatus.FAILED, null); }

        /**
         * The three show callbacks change nothing, so the status stays SUCCESS after a show.
         */
        public void onShowSuccess(int requestId) { }

        public void onShowFailed(int requestId, String code, String message) { }

        public void onShown(int requestId) { }

        /**
         * onFailed and onError also mark the unit FAILED, the same as a failed load.
         */
        public void onFailed(int requestId, String code, String message) { update(LoadStatus.FAILED, null); }

        public void onError(int requestId, String code, String message) { update(LoadStatus.FAILED, null); }
    }
}
