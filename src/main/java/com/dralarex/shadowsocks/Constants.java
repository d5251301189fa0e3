package com.dralarex.shadowsocks;

import android.content.Context;

/**
 * The VPN service's constants: states, actions, routes and paths.
 */
public class Constants {

    public static class State {
        public static final int INIT = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int STOPPING = 3;
        public static final int STOPPED = 4;
        public static final int ERROR = 5;
        public static final int DEAD = 6;
        public static final int SYSTEM_ERROR = 7;
        public static final int SSW_TIME_OUT = 8;
        public static final int NOT_SUPPORT_APP = 9;
    }

    public static class Action {
        public static final String SERVICE = "com.dralarex.shadowsocks.SERVICE";
        public static final String CLOSE = "com.dralarex.shadowsocks.CLOSE";
    }

    public static class Route {
        public static final String ALL = "all";
        public static final String AI_PROXY = "ai_proxy";
        public static final String BYPASS_CHN = "bypass-china";
    }

    public static class Route_PATH {
        public static final String ALL = "all";
        public static final String BYPASS = "bypass";
    }

    public static class Default {
        /** The private network of the TUN device: ".1" is the device, ".2" the tun2socks side. */
        public static final String PRIVATE_VLAN = "26.26.26.%s";
        public static final String PRIVATE_VLAN6 = "fdfe:dcba:9876::%s";
        public static final int VPN_MTU = 1500;
    }

    /**
     * BASE holds the sockets and configs of the helpers, EXE the native programs; both are set
     * from the context by {@link FobSs}.
     */
    public static class Path {
        public static String BASE;
        public static String EXE;

        static void init(Context context) {
            BASE = context.getFilesDir().getAbsolutePath();
            EXE = context.getApplicationInfo().nativeLibraryDir;
        }
    }
}
