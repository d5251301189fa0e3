/*
 * Stand-in for the ad mediation SDK com.mitavio.sdk (the maker's own ad service, not served by any
 * registry): only the members the ad test suite calls, so that its code builds and runs.
 */
package com.mitavio.sdk.inspector.logs;

import com.mitavio.sdk.utils.model.BaseInstance;

/** An ad entering (2001) or leaving (2002) a placement's inventory. */
public class InventoryLog extends BaseLog {
    public int availableSize;
    public int inventorySize;
    public long recordTime;
    public BaseInstance instance;
    public double revenue;
    public boolean expand;

    public int getAvailableSize() {
        return availableSize;
    }

    public int getInventorySize() {
        return inventorySize;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public BaseInstance getInstance() {
        return instance;
    }

    public double getRevenue() {
        return revenue;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }
}
