package com.mitavio.testsuite.ui;

/**
 * Where an instance's load test stands.
 */
public enum LoadStatus {
    WAITING, FAILED, SUCCESS
}
