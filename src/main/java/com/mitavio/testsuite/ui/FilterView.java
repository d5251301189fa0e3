/*
 * Filter panel that turns chip toggles into two sets and hands them to an instance list when
 * applied. Each chip change goes through onCheckedChanged, which adds or removes one value and
 * refreshes the filter icon. Clear unchecks every chip and empties both sets; Apply passes the
 * sets to InstanceListFragment.applyFilter and then closes the panel. Applying and closing both
 * read the fragment of the FilterOwner given to setOnActionListener, so with no listener set,
 * neither Apply nor Close has any effect.
 */
package com.mitavio.testsuite.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.chip.Chip;
import com.mitavio.testsuite.R;
import com.mitavio.testsuite.activities.TsDetailActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Filter panel whose chips build two selections: statuses (LoadStatus values) and formats (integer
 * codes). The toolbar icon shows whether any chip is checked.
 */
public class FilterView extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * These are sets, so a repeated check event cannot add a value twice, and removing an absent
     * value does nothing.
     */
    public final Set<LoadStatus> statuses = new HashSet<>();
    /**
     * The format codes are the numbers PlacementViewHolder uses for placement types: 0 banner, 1
     * native, 2 rewarded, 3 interstitial and 4 splash.
     */
    public final Set<Integer> formats = new HashSet<>();

    public ImageView filterIcon;
    public ImageView closeButton;
    public TextView clearButton;
    public TextView applyButton;

    public Chip waitingChip;
    public Chip loadFailedChip;
    public Chip loadSuccessChip;

    public Chip rewardedChip;
    public Chip nativeChip;
    public Chip bannerChip;
    public Chip interstitialChip;
    public Chip splashChip;
    public List<Chip> chips;
    public ActionListener actionListener;

    public FilterView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.adts_detail_filter_view, this);

        filterIcon = findViewById(R.id.adts_filter_view);
        closeButton = findViewById(R.id.adts_filter_close);
        clearButton = findViewById(R.id.adts_filter_clear);
        applyButton = findViewById(R.id.adts_filter_apply);
        waitingChip = findViewById(R.id.adts_cp_status_waiting);
        loadFailedChip = findViewById(R.id.adts_cp_status_load_failed);
        loadSuccessChip = findViewById(R.id.adts_cp_status_load_success);
        rewardedChip = findViewById(R.id.adts_cp_format_rewarded);
        nativeChip = findViewById(R.id.adts_cp_format_native);
        bannerChip = findViewById(R.id.adts_cp_format_banner);
        interstitialChip = findViewById(R.id.adts_cp_format_interstitial);
        splashChip = findViewById(R.id.adts_cp_format_splash);

        // The list holds the three status chips followed by the five format chips. It drives
        // listener registration here and the reset loop in onClick, so a new chip must be added to
        // it to take part in both.
        chips = new ArrayList<>();
        chips.add(waitingChip);
        chips.add(loadFailedChip);
        chips.add(loadSuccessChip);
        chips.add(rewardedChip);
        chips.add(nativeChip);
        chips.add(bannerChip);
        chips.add(interstitialChip);
        chips.add(splashChip);

        for (int i = 0; i < chips.size(); i++) {
            chips.get(i).setOnCheckedChangeListener(this);
        }
        closeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
    }

    /**
     * Precondition: actionListener must be a FilterOwner, or the cast throws ClassCastException.
     * The panel is hidden only when the owner's fragment is attached to a TsDetailActivity;
     * otherwise the call has no effect.
     */
    public void hideFilter() {
        if (actionListener != null) {
            FilterOwner owner = (FilterOwner) actionListener;
            FragmentActivity act = owner.fragment.getActivity();
            if (act instanceof TsDetailActivity) {
                ((TsDetailActivity) act).hideFilterView(owner.fragment.filterView);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.adts_cp_status_waiting) {
            if (!isChecked) {
                statuses.remove(LoadStatus.WAITING);
            } else {
                statuses.add(LoadStatus.WAITING);
            }
        } else if (id == R.id.adts_cp_status_load_failed) {
            if (!isChecked) {
                statuses.remove(LoadStatus.FAILED);
            } else {
                statuses.add(LoadStatus.FAILED);
            }
        } else if (id == R.id.adts_cp_status_load_success) {
            if (!isChecked) {
                statuses.remove(LoadStatus.SUCCESS);
            } else {
                statuses.add(LoadStatus.SUCCESS);
            }
        } else if (id == R.id.adts_cp_format_rewarded) {
            if (!isChecked) {
                // Set.remove takes an Object, so the int is boxed and removes the matching code
                // rather than acting as an index, as List.remove(int) would.
                formats.remove(2);
            } else {
                formats.add(2);
            }
        } else if (id == R.id.adts_cp_format_native) {
            if (isChecked) {
                formats.add(1);
            } else {
                formats.remove(1);
            }
        } else if (id == R.id.adts_cp_format_banner) {
            if (isChecked) {
                formats.add(0);
            } else {
                formats.remove(0);
            }
        } else if (id == R.id.adts_cp_format_interstitial) {
            if (!isChecked) {
                formats.remove(3);
            } else {
                formats.add(3);
            }
        } else if (id == R.id.adts_cp_format_splash) {
            if (!isChecked) {
                formats.remove(4);
            } else {
                formats.add(4);
            }
        }
        // Example: checking only the rewarded chip leaves formats as {2}, so hasFilter is true and
        // the filled icon shows; unchecking it empties both sets and restores the outline icon.
        boolean hasFilter = statuses.size() != 0 || formats.size() != 0;
        filterIcon.setImageResource(hasFilter ? R.drawable.adts_icon_filter : R.drawable.adts_icon_filter_outline);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.adts_filter_close) {
            hideFilter();
        } else if (id == R.id.adts_filter_clear) {
            // setChecked(false) fires onCheckedChanged only for chips that were checked, which
            // removes their values and resets the icon; the clear calls then empty both sets
            // regardless.
            for (int i = 0; i < chips.size(); i++) {
                chips.get(i).setChecked(false);
            }
            statuses.clear();
            formats.clear();
        } else if (id == R.id.adts_filter_apply) {
            // Without a listener the selection is not applied, and hideFilter also returns early,
            // so the panel stays open.
            if (actionListener != null) {
                InstanceListFragment.applyFilter(((FilterOwner) actionListener).fragment, statuses, formats);
            }
            hideFilter();
        }
    }

    public void setOnActionListener(ActionListener listener) {
        actionListener = listener;
    }

    /**
     * Declares no methods; it only types the value kept in actionListener, which this class casts
     * to FilterOwner.
     */
    public interface ActionListener {

    }
}
