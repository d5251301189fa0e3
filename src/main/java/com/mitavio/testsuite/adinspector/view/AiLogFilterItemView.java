package com.mitavio.testsuite.adinspector.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mitavio.testsuite.R;
import com.mitavio.testsuite.ui.AiLogFragment;
import com.mitavio.testsuite.ui.SummaryItem;

/**
 * The log list's filter row: tells how many log kinds are chosen and opens the filter panel. A
 * tap on the panel's dimmed layer, or a refresh of the list while the panel is open (after an
 * apply), closes it.
 */
public class AiLogFilterItemView extends TextView {
    public AiLogFilterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = getResources().getDimensionPixelSize(R.dimen.adts_16dp);
        setPadding(pad, pad, pad, pad);
    }

    public void bindData(SummaryItem item, AiLogFragment fragment) {
        int count = item.filter == null ? 0 : item.filter.size();
        setText(count == 0 ? "Filter: all logs" : "Filter: " + count + " log tags");
        setOnClickListener(v -> {
            fragment.filterLayer.setVisibility(View.VISIBLE);
            fragment.filterView.setVisibility(View.VISIBLE);
        });
        fragment.filterLayer.setOnClickListener(v -> fragment.hideFilter());
        if (fragment.filterView.getVisibility() == View.VISIBLE) {
            fragment.hideFilter();
        }
    }
}
