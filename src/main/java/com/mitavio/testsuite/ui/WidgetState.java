/*
 * Plain holder of public, mutable layout data for one ConstraintWidget: references to other
 * widgets under side names, plus numeric size, offset and state fields. It has no behaviour of its
 * own.
 */
package com.mitavio.testsuite.ui;

import java.util.ArrayList;

public class WidgetState {
    public ConstraintWidget left;
    public ConstraintWidget right;
    public ConstraintWidget top;
    public ConstraintWidget bottom;
    public ConstraintWidget baseline;
    public ConstraintWidget centerX;
    public float weight = 0.0F;
    public boolean isWidth = false;
    public ConstraintWidget widget;
    public int orientation;
    public int visibility;
    public int output;
    public int offset;
    public int width;
    public int height;
    public boolean resolved;
    public boolean horizontalMatchConstraints;
    public boolean verticalMatchConstraints;
    public boolean horizontalDimensionFixed;
    public ArrayList<ConstraintWidget> horizontalChainControlWidgets;

    /**
     * Sets only three fields; all others keep Java defaults, so references are null, ints are 0
     * and flags are false until a caller assigns them.
     */
    public WidgetState(ConstraintWidget widget, int orientation, boolean isWidth) {
        this.widget = widget;
        this.orientation = orientation;
        this.isWidth = isWidth;
    }
}
