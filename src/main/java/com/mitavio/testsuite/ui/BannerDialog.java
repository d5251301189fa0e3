/*
 * Shows one ad view, supplied from outside, in a full-screen, transparent dialog with no title.
 * setAdView can be called before or after the dialog is created, because refreshAdView only
 * attaches the view once both the view and the container from the inflated layout exist. Every
 * close path first detaches the ad view from its parent, so the same view can be placed in another
 * container afterwards.
 */
package com.mitavio.testsuite.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.mitavio.testsuite.R;

public class BannerDialog extends Dialog {

    public ViewGroup adContainer;
    public View adView;

    public BannerDialog(Activity activity) {
        super(activity, R.style.adts_Transparent_Dialog);
    }

    /**
     * Does nothing when there is no ad view or when it has no ViewGroup parent.
     */
    public final void removeAdView() {
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }

    public void setAdView(View view) {
        this.adView = view;
        refreshAdView();
    }

    public final void refreshAdView() {
        if (adView != null && adContainer != null) {
            // A view that still has a parent cannot be added to another ViewGroup, so it is
            // detached before the container is cleared and the view is re-added.
            removeAdView();
            adContainer.removeAllViews();
            adContainer.addView(adView);
        }
    }

    @Override
    public void dismiss() {
        removeAdView();
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(R.layout.adts_dialog_banner, null);
        setContentView(root);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adContainer = root.findViewById(R.id.adts_ad_parent);
        refreshAdView();
        View closeView = findViewById(R.id.adts_close);
        closeView.setOnClickListener(v -> {
            removeAdView();
            super.dismiss();
        });
        // The root fills the window, so a tap anywhere that the ad content does not consume also
        // closes the dialog.
        root.setOnClickListener(v -> {
            removeAdView();
            super.dismiss();
        });
    }
}
