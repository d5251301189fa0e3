package com.mitavio.testsuite.adinspector.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mitavio.testsuite.R;

/**
 * A placement's caption. Styles: 1 inventory, 2 instance, 3 user id, 4 custom tags, 5 waterfall,
 * 6 init; inventory and waterfall captions are green, the others grey.
 */
public class AiCaptionView extends TextView {
    public AiCaptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCaption(int style, String text) {
        setText(text);
        setBackgroundResource(style == 1 || style == 5 ? R.color.adts_ECF8F1 : R.color.adts_EFF0F1);
    }
}
