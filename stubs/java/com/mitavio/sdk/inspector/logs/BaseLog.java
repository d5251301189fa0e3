/*
 * Stand-in for the ad mediation SDK com.mitavio.sdk (the maker's own ad service, not served by any
 * registry): only the members the ad test suite calls, so that its code builds and runs.
 */
package com.mitavio.sdk.inspector.logs;

/** One entry of a placement's inspector log: its kind (1 init, 2 inventory, 3 tags or user id, 4 waterfall), event and time. */
public class BaseLog {
    public int logTag;
    public int eventTag;
    public long start;

    public int getLogTag() {
        return logTag;
    }

    public int getEventTag() {
        return eventTag;
    }

    public long getStart() {
        return start;
    }
}
