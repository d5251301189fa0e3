/*
 * Shows one caption as an icon plus a label inside a tinted container inflated from a layout.
 * Views are looked up once in initViews, and bindCaption paints them from the CaptionInfo field:
 * its severity picks the tint, icon and text colour, its type picks the label text, and its
 * version, when present, is appended in smaller type. A caption given to the constructor or to
 * setCaption is bound at once, while the XML constructors only inflate and wait for setCaption.
 */
package com.mitavio.testsuite.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.mitavio.testsuite.R;

public class CaptionView extends FrameLayout {

    public ImageView iconView;
    public TextView labelView;
    public View containerView;
    public CaptionInfo caption;

    public CaptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CaptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The caption is stored before initViews runs, so initViews already binds it, and the later
     * bindCaption call paints the same data again.
     */
    public CaptionView(Context context, CaptionInfo caption) {
        super(context);
        this.caption = caption;
        initViews(context);
        bindCaption();
    }

    /**
     * Reads caption without a null check, so it may only run after a caption has been set.
     */
    public final void bindCaption() {
        CaptionSeverity severity = caption.severity;
        int color = getResources().getColor(severity.colorRes);
        Drawable background = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.adts_caption_background));
        DrawableCompat.setTint(background, color);
        ViewCompat.setBackground(containerView, background);
        iconView.setImageResource(severity.iconRes);

        String label = getResources().getString(caption.type.labelRes);
        String version = caption.version;
        //若有错误则要展示具体版本，无版本时默认为未接入SDK
        if (TextUtils.isEmpty(version) && severity == CaptionSeverity.WARNING && CaptionInfo.CaptionType.SDK == caption.type) {
            version = "??";
        }
        // For label "SDK" and version "1.2" the text is "SDK V1.2": the 14dp span covers [0, 4),
        // which is the label plus its space, and the 10dp span covers "V1.2".
        if (!TextUtils.isEmpty(version)) {
            String labelTemp = label + " " + "V" + version;
            SpannableString ss = new SpannableString(labelTemp);
            AbsoluteSizeSpan absoluteSize1 = new AbsoluteSizeSpan(14, true);
            ss.setSpan(absoluteSize1, 0, label.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            AbsoluteSizeSpan absoluteSize2 = new AbsoluteSizeSpan(10, true);
            ss.setSpan(absoluteSize2, label.length() + 1, labelTemp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            labelView.setText(ss);
        } else {
            labelView.setText(label);
        }
        labelView.setTextColor(getResources().getColor(severity.textColorRes));
    }

    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        iconView = findViewById(R.id.adts_caption_image);
        labelView = findViewById(R.id.adts_caption_label);
        containerView = findViewById(R.id.adts_container);
        if (null != caption) {
            bindCaption();
        }

    }

    /**
     * Overridable so a subclass can inflate another layout, which still has to contain the three
     * ids that initViews looks up.
     */
    public int getLayoutId() {
        return R.layout.adts_view_info_caption;
    }

    /**
     * Set CaptionInfo of the caption.
     */
    public void setCaption(CaptionInfo caption) {
        this.caption = caption;
        if (caption != null) {
            bindCaption();
        }
    }
}
