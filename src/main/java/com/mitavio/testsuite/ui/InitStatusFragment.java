package com.mitavio.testsuite.ui;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * The screen that starts the init: it shows the init's progress, then the content or the error.
 * The screen sets its three views when they are made. Attached, it hands the app's context to
 * AdvertisingIdProvider, which the init reads.
 */
public class InitStatusFragment extends Fragment implements InitCallback {
    public View progressView;
    public View contentView;
    public View errorView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        AdvertisingIdProvider.setAppContext(context);
    }

    @Override
    public void onSuccess() {
        progressView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailed() {
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }
}
