/*
 * Each of the five constants holds four resource ids. TEST_FAILED and ERROR use the same four, so
 * they look alike, and UN_TESTING uses the same grey for the header background and the chip tint.
 */
package com.mitavio.testsuite.ui;

import com.mitavio.testsuite.R;

/**
 * Result of one check. Each has the header's background, its icon, the chip's tint and the chip's
 * text colour.
 */
public enum CaptionSeverity {
    UN_TESTING(R.color.adts_EFF0F1, R.drawable.adts_severity_untested, R.color.adts_EFF0F1, R.color.adts_666666),
    TEST_FAILED(R.color.adts_FDF3F3, R.drawable.adts_severity_error, R.color.adts_FDF3F3, R.color.adts_DF2E30),
    WARNING(R.color.adts_FFF6E5, R.drawable.adts_severity_warning, R.color.adts_FFF6E5, R.color.adts_B26B00),
    ERROR(R.color.adts_FDF3F3, R.drawable.adts_severity_error, R.color.adts_FDF3F3, R.color.adts_DF2E30),
    OK(R.color.adts_ECF8F1, R.drawable.adts_severity_ok, R.color.adts_ECF8F1, R.color.adts_0CA050);

    public final int backgroundRes;
    public final int iconRes;
    public final int colorRes;
    public final int textColorRes;

    CaptionSeverity(int backgroundRes, int iconRes, int colorRes, int textColorRes) {
        this.backgroundRes = backgroundRes;
        this.iconRes = iconRes;
        this.colorRes = colorRes;
        this.textColorRes = textColorRes;
    }
}
