/*
 * Shows one loaded native ad in a transparent-styled dialog. The caller assigns adInfo, then calls
 * setupViews, which inflates the layout and copies the ad's title, description and call-to-action
 * text into their views. The close view dismisses the dialog.
 */
package com.mitavio.testsuite.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.mitavio.sdk.mediation.AdnAdInfo;
import com.mitavio.sdk.mediation.CustomAdsAdapter;
import com.mitavio.testsuite.R;

/**
 * Shows one loaded native ad: its title, text and call to action.
 */
public class NativeAdDialog extends Dialog {
    public CustomAdsAdapter adapter;
    public AdnAdInfo adInfo;
    public EventRecord adUnit;

    public NativeAdDialog(Activity activity) {
        super(activity, R.style.adts_Transparent_Dialog);
    }

    /**
     * Must run after adInfo is assigned, because every text is read from it here.
     */
    public void setupViews() {
        setContentView(R.layout.adts_dialog_native);
        ((TextView) findViewById(R.id.adts_native_title)).setText(adInfo.getTitle());
        ((TextView) findViewById(R.id.adts_native_desc)).setText(adInfo.getDesc());
        ((TextView) findViewById(R.id.adts_native_cta)).setText(adInfo.getCallToActionText());
        findViewById(R.id.adts_close).setOnClickListener(v -> dismiss());
    }
}
