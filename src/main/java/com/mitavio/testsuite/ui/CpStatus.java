package com.mitavio.testsuite.ui;

/**
 * Where an instance's load test stands.
 */
public enum CpStatus {
    WAITING, FAILED, SUCCESS
}
