/*
 * A lazily created singleton that ties each VPN session to two traffic collectors. connect resets
 * TrafficInfo and, only when the config enables logging, starts a fresh TrafficStatsThread and
 * arms the shared TrafficCollectThread with the host and a mode label. disconnect undoes both.
 * updateTraffic forwards cumulative byte totals to the collector, and getUploadInfo returns the
 * collector's last saved record.
 */
package com.dralarex.shadowsocks.trafficstats;

import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.database.TrafficUploadInfo;

public class FobTraffic {
    private TrafficStatsThread mStatsThread;
    private TrafficCollectThread mTrafficCollectThread;

    private static volatile FobTraffic singleton = null;

    private FobTraffic() {
        mTrafficCollectThread = new TrafficCollectThread();
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance.
     */
    public static FobTraffic get() {
        if (singleton == null) {
            synchronized (FobTraffic.class) {
                if (singleton == null) {
                    singleton = new FobTraffic();
                }
            }
        }
        return singleton;
    }


    public void connect(SsConfig sConfig) {
        // reset traffic info
        TrafficInfo.getInstance().reset();

        // 开启流量统计
        if (sConfig.isEnableLog()) {
            mStatsThread = new TrafficStatsThread();
            mStatsThread.start();
            // 流量统计
            String mode = "ss-all";
            if (sConfig.isTrojan()) {
                mode = "trojan";
            } else if (sConfig.isUseGo) {
                mode = "ssw";
            }
            mTrafficCollectThread.setConnect(true, sConfig.host, mode);
        }
    }

    public void disconnect() {
        if (mStatsThread != null) {
            mStatsThread.stopThread();
            TrafficInfo.getInstance().reset();
        }
        if (mTrafficCollectThread != null) {
            mTrafficCollectThread.setConnect(false, "", "");
        }
    }

    public TrafficUploadInfo getUploadInfo() {
        return mTrafficCollectThread.getUploadInfo();
    }

    public void updateTraffic(long tx, long rx) {
        if (mTrafficCollectThread != null) {
            mTrafficCollectThread.updateTrafficStats(tx, rx);
        }
    }
}
