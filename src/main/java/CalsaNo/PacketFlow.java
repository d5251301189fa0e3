package CalsaNo;

/**
 * Packet callbacks of the Go tunnel engine: the Go side asks whether it may reconnect, hands out
 * packets, and reports the fd of each new socket so that Java can protect it.
 */
public interface PacketFlow {
    boolean canReconn();
    void outputPacket(byte[] pkt);
    void updateFD(long tunfd);
}
