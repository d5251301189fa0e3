package com.mitavio.testsuite.ui;

/**
 * A server-configured instance that cannot be tested, and why.
 */
public class InvalidAdUnit {
    public final int instanceId;
    public final String reason;

    public InvalidAdUnit(int instanceId, String reason) {
        this.instanceId = instanceId;
        this.reason = reason;
    }
}
