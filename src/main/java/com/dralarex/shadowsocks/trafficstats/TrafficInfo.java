package com.dralarex.shadowsocks.trafficstats;

/**
 * The session's byte totals as last reported on the stat socket; each report feeds the collector.
 */
public class TrafficInfo {
    private static final TrafficInfo instance = new TrafficInfo();
    private long txTotal;
    private long rxTotal;

    public static TrafficInfo getInstance() {
        return instance;
    }

    public synchronized void reset() {
        txTotal = 0;
        rxTotal = 0;
    }

    public synchronized void update(long tx, long rx) {
        txTotal = tx;
        rxTotal = rx;
        FobTraffic.get().updateTraffic(tx, rx);
    }
}
