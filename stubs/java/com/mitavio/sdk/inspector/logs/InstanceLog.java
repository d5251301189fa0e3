/*
 * Stand-in for the ad mediation SDK com.mitavio.sdk (the maker's own ad service, not served by any
 * registry): only the members the ad test suite calls, so that its code builds and runs.
 */
package com.mitavio.sdk.inspector.logs;

/** One instance event of a waterfall: 5001 fill, 5002 no fill, 5003 payload success, 5004 payload failed. */
public class InstanceLog {
    public int eventTag;

    public int getEventTag() {
        return eventTag;
    }
}
