/*
 * Animation listener that sets the owning section's animated view to GONE once an animation ends,
 * so the view stops taking layout space; start and repeat events do nothing.
 */
package com.mitavio.testsuite.ui;

import android.view.View;
import android.view.animation.Animation;

public class HideOnEndListener implements Animation.AnimationListener {
    public final CollapsibleSection owner;

    public HideOnEndListener(CollapsibleSection owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.owner.animatedView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
