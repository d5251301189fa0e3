package com.dralarex.shadowsocks.process;

import android.content.Context;

import com.dralarex.shadowsocks.Constants;
import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.operator.SsCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ss-tunnel: carries DNS queries to a public resolver through the Shadowsocks server, run with
 * BASE/ss-tunnel-vpn.conf.
 */
public class SsTunnelProcess extends HelperProcess {
    private final SsConfig config;

    private SsTunnelProcess(SsConfig config) {
        super("ss-tunnel");
        this.config = config;
    }

    public static SsTunnelProcess createSsTunnel(Context context, SsConfig config) {
        return new SsTunnelProcess(config);
    }

    public void start(SsCallback callback) {
        // -L sets the one fixed destination that each tunnelled connection goes to.
        List<String> cmd = new ArrayList<>(Arrays.asList(Constants.Path.EXE + "/libss-tunnel.so",
                "-b", "127.0.0.1", "-L", "8.8.8.8:53", "-c", Constants.Path.BASE + "/ss-tunnel-vpn.conf"));
        // With UDP DNS the tunnel relays UDP queries as well as TCP.
        if (config.isUdpdns()) {
            cmd.add("-u");
        }
        start(cmd, callback);
    }
}
