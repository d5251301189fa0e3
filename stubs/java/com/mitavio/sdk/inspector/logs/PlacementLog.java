/*
 * Stand-in for the ad mediation SDK com.mitavio.sdk (the maker's own ad service, not served by any
 * registry): only the members the ad test suite calls, so that its code builds and runs.
 */
package com.mitavio.sdk.inspector.logs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A placement's inspector log, newest first. */
public class PlacementLog {
    public final List<BaseLog> logList = new CopyOnWriteArrayList<>();

    public List<BaseLog> getLogList() {
        return logList;
    }
}
