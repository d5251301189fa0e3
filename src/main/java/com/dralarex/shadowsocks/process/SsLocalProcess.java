/*
 * Starts ss-local bound to loopback, with its settings read from the config file under BASE. The
 * UDP flag is added only when the stored config asks for UDP DNS, so otherwise only TCP is
 * relayed.
 */
package com.dralarex.shadowsocks.process;

import android.content.Context;

import com.dralarex.shadowsocks.Constants;
import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.operator.SsCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ss-local: the local SOCKS server of plain Shadowsocks, run with BASE/ss-local-vpn.conf.
 */
public class SsLocalProcess extends HelperProcess {
    private final SsConfig config;

    private SsLocalProcess(SsConfig config) {
        super("ss-local");
        this.config = config;
    }

    public static SsLocalProcess createSsLocal(Context context, SsConfig config) {
        return new SsLocalProcess(config);
    }

    public void start(SsCallback callback) {
        List<String> cmd = new ArrayList<>(Arrays.asList(Constants.Path.EXE + "/libss-local.so",
                "-b", "127.0.0.1", "-c", Constants.Path.BASE + "/ss-local-vpn.conf"));
        // -u turns on UDP relay in addition to TCP.
        if (config.isUdpdns()) {
            cmd.add("-u");
        }
        start(cmd, callback);
    }
}
