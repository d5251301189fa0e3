package com.dralarex.shadowsocks.gts;

/**
 * The GTS engine's settings: parsed with Gson from the config's JSON and written back as the JSON
 * that the engine starts with.
 */
public class GtsInfo {
    private int encrypt;
    private String gateway;
    private String headerKey;
    private Kcp kcp;
    private int mTU;
    private String net;
    private String password;
    private int port;
    private String server;
    private String token;
    private String proto;

    public static class Kcp {
        private String addr;
        private int dataShards;
        private boolean enable;
        private int parityShards;
    }

    /** "a.b.c.d/n": the TUN address of the session. */
    public String getNet() {
        return net;
    }

    /** 0 when unset. */
    public int getMtuInt() {
        return mTU;
    }

    /** "tcp", "udp" or "kcp". */
    public String getProto() {
        return proto;
    }
}
