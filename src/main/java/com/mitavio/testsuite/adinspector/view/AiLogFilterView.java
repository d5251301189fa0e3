/*
 * Builds a vertical panel with one CheckBox per LABELS entry, followed by an Apply button. Apply
 * gathers the TAGS of every checked box into one set and passes it to the listener registered
 * through setOnActionListener. Without a listener, Apply does nothing.
 */
package com.mitavio.testsuite.adinspector.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The log filter panel: one box per kind of log; Apply hands on the tags of the checked kinds
 * (the init log by its log tag, the others by their event tags).
 */
public class AiLogFilterView extends LinearLayout {
    public static final String[] LABELS = {"SDK init", "Inventory in", "Inventory out", "Custom tags", "User id", "Waterfall"};
    /**
     * Parallel to LABELS by index: box i contributes TAGS.get(i); for example, checking "Custom
     * tags" and "User id" yields {3001, 3003, 3004, 3002}.
     */
    public static final List<List<Integer>> TAGS = Arrays.asList(Arrays.asList(1), Arrays.asList(2001),
            Arrays.asList(2002), Arrays.asList(3001, 3003, 3004), Arrays.asList(3002), Arrays.asList(4001));
    public final CheckBox[] boxes = new CheckBox[LABELS.length];
    public final Button applyButton;
    public OnActionListener listener;

    public AiLogFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int i = 0; i < LABELS.length; i++) {
            boxes[i] = new CheckBox(context);
            boxes[i].setText(LABELS[i]);
            addView(boxes[i]);
        }
        applyButton = new Button(context);
        applyButton.setText("Apply");
        applyButton.setOnClickListener(v -> {
            // A set keeps each tag once, and with no box checked the listener gets an empty set,
            // not null.
            Set<Integer> tags = new HashSet<>();
            for (int i = 0; i < boxes.length; i++) {
                if (boxes[i].isChecked()) {
                    tags.addAll(TAGS.get(i));
                }
            }
            if (listener != null) {
                listener.onApply(tags);
            }
        });
        addView(applyButton);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public interface OnActionListener {
        void onApply(Set<Integer> set);
    }
}
