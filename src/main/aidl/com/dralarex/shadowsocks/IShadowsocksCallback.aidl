package com.dralarex.shadowsocks;

import com.dralarex.shadowsocks.database.TrafficUploadInfo;
import com.dralarex.shadowsocks.database.VpnLiveInfo;

interface IShadowsocksCallback {
    void onStatusChanged(int status);
    void onProcessChanged(String message);
    void onLastLiveInfo(in VpnLiveInfo info);
    void onLastTimeTraffic(in TrafficUploadInfo info);
}
