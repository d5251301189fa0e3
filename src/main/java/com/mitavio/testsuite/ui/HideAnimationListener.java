/*
 * Finishes the filter panel's slide-out in AiLogFragment: when the animation ends, onAnimationEnd
 * hides both the filter view and the filter layer, while start and repeat do nothing.
 */
package com.mitavio.testsuite.ui;

import android.view.View;
import android.view.animation.Animation;

public class HideAnimationListener implements Animation.AnimationListener {
    public final AiLogFragment fragment;

    public HideAnimationListener(AiLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The views are hidden only at the end, so the animation stays visible while it runs.
        fragment.filterView.setVisibility(View.GONE);
        fragment.filterLayer.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {}
}
