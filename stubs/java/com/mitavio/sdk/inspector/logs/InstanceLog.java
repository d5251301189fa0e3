/*
 * Stand-in for the ad mediation SDK com.mitavio.sdk (the maker's own ad service, not served by any
 * registry): only the members the ad test suite calls, so that its code builds and runs.
 */
package com.mitavio.sdk.inspector.logs;

import com.mitavio.sdk.utils.model.BaseInstance;

/** One instance event of a waterfall: 5001 fill, 5002 no fill, 5003 payload success, 5004 payload failed. */
public class InstanceLog {
    public int eventTag;
    public int position;
    public BaseInstance ins;
    public long start;
    public long recordTime;
    public double revenue;
    public String detail;

    public int getEventTag() {
        return eventTag;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public BaseInstance getIns() {
        return ins;
    }

    public long getStart() {
        return start;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getDetail() {
        return detail;
    }
}
