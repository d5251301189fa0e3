/*
 * Declares the package's native entry points into Go: proxy start and stop calls (TCP/UDP,
 * websocket, multiplexed websocket, Trojan), a packet path in and out of the gts engine, traffic
 * counters, TCP and UDP test calls, and logging and memory settings. The static initializer must
 * run before any native call, which is why the bound types call touch(). proxyPacketFlow lets Java
 * hold a PacketFlow whose methods run in Go on the object its refnum names.
 */
package CalsaNo;

import go.Seq;

public abstract class CalsaNo {
    
    static {
        // Forces Seq's class initialization before _init, so the bridge is loaded ahead of this
        // package's native setup.
        Seq.touch();
        _init();
    }
    
    private CalsaNo() {} // uninstantiable
    
    // touch is called by the bound types of this package to run its static initializer
    public static void touch() {}
    
    private static native void _init();

    public static native BandwidthInfo bandwidth1();

    public static native BandwidthInfo bandwidth10();

    public static native void finishLog() throws Exception;

    public static native TcpResult fperfTCPClient(String dst, int port) throws Exception;
    
    public static native void gc();

    public static native Exception getMPXFirstConnectionFailException();

    public static native long getMem();

    public static native long getRx();

    public static native long getTx();

    public static native void gtsClose();

    public static native void gtsInputPacket(byte[] b);

    public static native String gtsLog();

    public static native void gtsStart(byte[] jsonArgs, PacketFlow notifyObj) throws Exception;

    /**
     * Same arguments as gtsStart, plus a tun file descriptor passed as a long.
     */
    public static native void gtsStartWithFD(byte[] jsonArgs, PacketFlow notifyObj, long tunfd) throws Exception;

    public static native void setGCPrecent(long p);

    public static native void setMPXFirstConnectionFailException(Exception e);

    public static native void setSSWLocalhost(String host);

    public static native void setWSTimeout(long ms);
    
    public static native void setlogOut(String outPath) throws Exception;

    public static native void startTCPUDP(String address, long port, String password, String method, long timeout, boolean setKeepAlive) throws Exception;

    public static native void startTrojan(byte[] configJson, boolean sendThrough);

    public static native void startTrojanWithString(String jsonStr);

    public static native void startWebsocket(String jsonStr, String pwd, String addr, long LPort, String path, String host, long timeout, boolean enableTLS) throws Exception;

    public static native void startWebsocketMpx(String jsonStr, String pwd, String addr, long LPort, String path, String host, long timeout, long conc, boolean enableTLS) throws Exception;

    public static native void startWebsocketWithJson(byte[] json) throws Exception;

    public static native void statReset();

    public static native void stopTCPUDP() throws Exception;

    public static native void stopWebsocket() throws Exception;

    public static native void stopWebsocketMpx() throws Exception;

    public static native void trojanStop();

    public static native void trojanTestStop();

    public static native UDPingResult udPing(String dst, long count, long size, long sec) throws Exception;

    public static native void wsMaxConnCount(long maxcc);

    /**
     * Java-side proxy for a PacketFlow that lives in Go: each method is native and acts on the Go
     * object named by refnum.
     */
    public static final class proxyPacketFlow implements Seq.Proxy, PacketFlow {
        private final int refnum;
        
        /**
         * Takes another Go reference on refnum via Seq.incGoRef before handing the number out.
         */
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        /**
         * Wraps an existing Go object; Seq.trackGoRef ties that object's lifetime to this proxy.
         */
        public proxyPacketFlow(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native boolean canReconn();
        @Override public native void outputPacket(byte[] pkt);
        @Override public native void updateFD(long tunfd);
    }
}
