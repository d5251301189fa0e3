/*
 * Starts folded to one line; expand lifts the line limit, collapse restores it, and expanded
 * records which of the two was last applied for isExpanded.
 */
package com.mitavio.testsuite.adinspector.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text that opens in full and folds to its first line.
 */
public class AiNormalExpandTextView extends TextView {
    public boolean expanded;

    public AiNormalExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(1);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expanded = true;
        setMaxLines(Integer.MAX_VALUE);
    }

    public void collapse() {
        expanded = false;
        setMaxLines(1);
    }
}
