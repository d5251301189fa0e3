/*
 * Stand-in for the ad mediation SDK com.mitavio.sdk (the maker's own ad service, not served by any
 * registry): only the members the ad test suite calls, so that its code builds and runs.
 */
package com.mitavio.sdk.utils.model;

/** One mediated ad instance: its name, its network, whether it bids (hb 1) and its last load. */
public class BaseInstance {
    public int id;
    public String name;
    public String networkName;
    public int hb;
    public long loadStart;
    public double revenue;

    public String getName() {
        return name;
    }

    public boolean isBid() {
        return hb == 1;
    }

    public int getHb() {
        return hb;
    }

    public long getLoadStart() {
        return loadStart;
    }

    public double getRevenue() {
        return revenue;
    }
}
