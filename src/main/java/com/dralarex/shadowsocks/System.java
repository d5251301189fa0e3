package com.dralarex.shadowsocks;

/**
 * Native helper of the service: hands the TUN descriptor to tun2socks over a unix socket.
 */
public class System {
    static {
        java.lang.System.loadLibrary("gojni");
    }

    /** Sends fd over the unix socket at path; -1 on failure. */
    public static native int sendfd(int fd, String path);
}
