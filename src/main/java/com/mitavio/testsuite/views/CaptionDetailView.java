package com.mitavio.testsuite.views;

import android.content.Context;
import android.util.AttributeSet;

import com.mitavio.testsuite.ui.CaptionView;

/**
 * The caption chip of a network's detail, laid out in XML.
 */
public class CaptionDetailView extends CaptionView {
    public CaptionDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptionDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
