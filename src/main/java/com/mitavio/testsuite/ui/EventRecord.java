package com.mitavio.testsuite.ui;

/**
 * An ad instance as the dispatcher loads and shows it, with the time its last request started.
 */
public class EventRecord extends AdInstance {
    public long startTime;

    /**
     * True for an instance of the server's mediation setup, which has an instance id; test ids of
     * adts_testids.json have none.
     */
    public boolean isValid() {
        return instanceId > 0;
    }
}
