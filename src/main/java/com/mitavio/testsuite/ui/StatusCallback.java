package com.mitavio.testsuite.ui;

/**
 * Hears the overall result that the network list's header shows.
 */
public interface StatusCallback {
    void onStatusChanged(CaptionSeverity severity);
}
