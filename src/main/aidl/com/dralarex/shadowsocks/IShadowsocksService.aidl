package com.dralarex.shadowsocks;

import com.dralarex.shadowsocks.IShadowsocksCallback;
import com.dralarex.shadowsocks.database.SsConfig;

interface IShadowsocksService {
    int getState();
    void registerCallback(IShadowsocksCallback cb);
    void unregisterCallback();
    void start(in SsConfig config);
    void stop();
}
