package com.mitavio.testsuite.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.mitavio.testsuite.R;

/**
 * A screen part that shows the init's progress, then the content or the error. Its children are
 * found by the ids adts_progress, adts_content and adts_error. It hands the app's context to
 * AdvertisingIdProvider, which the init reads.
 */
public class InitStatusView extends FrameLayout implements InitCallback {
    public View progressView;
    public View contentView;
    public View errorView;

    public InitStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AdvertisingIdProvider.setAppContext(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressView = findViewById(R.id.adts_progress);
        contentView = findViewById(R.id.adts_content);
        errorView = findViewById(R.id.adts_error);
    }

    @Override
    public void onSuccess() {
        progressView.setVisibility(GONE);
        contentView.setVisibility(VISIBLE);
    }

    @Override
    public void onFailed() {
        progressView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
    }
}
