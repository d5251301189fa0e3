/*
 * Reads IPv4 header fields at fixed offsets from the header start, straight from the caller's
 * array; the two addresses are decoded through CommonMethods.readInt.
 */
package com.dralarex.shadowsocks.gts;

/**
 * An IPv4 header read in place from a packet buffer.
 */
public class IPHeader {
    private final byte[] data;
    private final int offset;

    public IPHeader(byte[] data, int offset) {
        this.data = data;
        this.offset = offset;
    }

    /**
     * Masked so the protocol number reads as 0 to 255.
     */
    public int getProtocol() {
        return data[offset + 9] & 0xFF;
    }

    public int getSourceIP() {
        return CommonMethods.readInt(data, offset + 12);
    }

    public int getDestinationIP() {
        return CommonMethods.readInt(data, offset + 16);
    }
}
