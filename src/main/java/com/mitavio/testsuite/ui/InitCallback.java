package com.mitavio.testsuite.ui;

/**
 * Hears how the test suite's init ends, on the main thread.
 */
public interface InitCallback {
    void onSuccess();

    void onFailed();
}
