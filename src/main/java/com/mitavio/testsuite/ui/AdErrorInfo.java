package com.mitavio.testsuite.ui;

/**
 * How an instance's test ended, as the report records it.
 */
public class AdErrorInfo {
    public int tsType;
    public int status;
    public String code;
    public String message;
}
