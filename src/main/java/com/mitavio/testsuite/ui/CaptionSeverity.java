package com.mitavio.testsuite.ui;

/**
 * Result of one check. The order is the one the network list switches on by ordinal().
 */
public enum CaptionSeverity {
    UN_TESTING, TEST_FAILED, WARNING, ERROR, OK
}
