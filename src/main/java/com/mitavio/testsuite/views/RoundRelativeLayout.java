/*
 * Clips the layout to an outline with rounded corners of radiusTop. setRadiusTop turns clipping on
 * only for a positive radius.
 */
package com.mitavio.testsuite.views;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose top corners are rounded by the given radius (0: square).
 */
public class RoundRelativeLayout extends RelativeLayout {
    public int radiusTop;

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is radiusTop taller than the view, so its bottom corners fall
                // outside the view and only the top corners show as rounded.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight() + radiusTop, radiusTop);
            }
        });
    }

    public void setRadiusTop(int radius) {
        radiusTop = radius;
        setClipToOutline(radius > 0);
        invalidateOutline();
    }
}
