/*
 * Converts IPv4 addresses between a packed big-endian int and byte form, both for reading from a
 * packet buffer and for building an InetAddress.
 */
package com.dralarex.shadowsocks.gts;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class CommonMethods {

    /**
     * Reads four bytes big-endian, so offset+3 must be within data; bytes 0x0A,0x00,0x00,0x01 give
     * 0x0A000001.
     */
    static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    public static InetAddress ipIntToInet4Address(int ip) {
        byte[] address = {(byte) (ip >>> 24), (byte) (ip >>> 16), (byte) (ip >>> 8), (byte) ip};
        try {
            return InetAddress.getByAddress(address);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
