/*
 * Draws a one-pixel line under each visible row of a RecyclerView. getItemOffsets reserves that
 * pixel below every row, and onDraw paints into it.
 */
package com.mitavio.testsuite.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A one-pixel grey line below each row.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    public final Paint paint = new Paint();

    public DividerDecoration() {
        // The alpha byte is FF, so the line is fully opaque.
        paint.setColor(0xFFEFF0F1);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // This opens a one-pixel gap under each row, so the line drawn in onDraw does not cover
        // the next row.
        outRect.bottom = 1;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The rectangle spans the child's width and runs from its bottom edge to one pixel
            // lower, which is exactly the reserved gap.
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, paint);
        }
    }
}
