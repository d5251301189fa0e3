package com.dralarex.shadowsocks.process;

import android.content.Context;

import com.dralarex.shadowsocks.operator.SsCallback;

import java.util.Arrays;

/**
 * tun2socks: reads the TUN device (its descriptor comes over BASE/sock_path) and sends the
 * connections to the local SOCKS server.
 */
public class Tun2socksProcess extends HelperProcess {

    private Tun2socksProcess() {
        super("tun2socks");
    }

    public static Tun2socksProcess createTun2socks(Context context) {
        return new Tun2socksProcess();
    }

    public void start(String cmd, SsCallback callback) {
        start(Arrays.asList(cmd.trim().split("\\s+")), callback);
    }
}
