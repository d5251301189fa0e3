package com.mitavio.testsuite.ui;

/**
 * Hears a report upload. Mind the names as TestSuiteManager.reportToServer calls them: onFailure
 * when the upload starts, onComplete when the server took the report, onStart when it failed.
 */
public interface ResultCallback2 {
    void onStart();

    void onFailure();

    void onComplete();
}
