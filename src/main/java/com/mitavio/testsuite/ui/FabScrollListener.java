package com.mitavio.testsuite.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Pins the log list's filter bar under the title once the list's own filter row has scrolled
 * above top (a y on the screen), and unpins it when that row comes back.
 */
public class FabScrollListener extends RecyclerView.OnScrollListener {
    public final AiLogFragment fragment;
    public final LinearLayoutManager layoutManager;
    public final int top;

    public FabScrollListener(AiLogFragment fragment, LinearLayoutManager layoutManager, int top) {
        this.fragment = fragment;
        this.layoutManager = layoutManager;
        this.top = top;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        View summaryRow = layoutManager.findViewByPosition(1);
        int[] location = new int[2];
        if (summaryRow != null) {
            summaryRow.getLocationOnScreen(location);
        }
        boolean pinned = summaryRow == null ? layoutManager.findFirstVisibleItemPosition() > 1 : location[1] < top;
        fragment.filterItem.setVisibility(pinned ? View.VISIBLE : View.GONE);
        fragment.filterShadow.setVisibility(pinned ? View.VISIBLE : View.GONE);
    }
}
