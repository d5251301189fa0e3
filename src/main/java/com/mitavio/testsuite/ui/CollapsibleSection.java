package com.mitavio.testsuite.ui;

import android.view.View;

/**
 * A view that folds away: HideOnEndListener hides it once its animation ends.
 */
public class CollapsibleSection {
    public final View animatedView;

    public CollapsibleSection(View animatedView) {
        this.animatedView = animatedView;
    }
}
