package com.mitavio.testsuite.ui;

/**
 * Hears a report upload (TestSuiteManager.reportToServer): onStart when the upload starts,
 * onComplete when the server took the report, onFailure when it failed.
 */
public interface ReportCallback {
    void onFailure();

    void onStart();

    void onComplete();
}
