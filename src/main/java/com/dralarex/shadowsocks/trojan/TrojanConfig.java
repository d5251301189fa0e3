package com.dralarex.shadowsocks.trojan;

import com.google.gson.JsonObject;
import com.tordevio.core.util.GsonUtils;

import java.util.Collections;

/**
 * Builds a Trojan client config from the session's server, password and local port.
 */
public class TrojanConfig {
    private int localPort;
    private boolean enableIpv6;
    private String remoteAddr;
    private int remotePort;
    private String password;

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public void setEnableIpv6(boolean enableIpv6) {
        this.enableIpv6 = enableIpv6;
    }

    public void setRemoteAddr(String remoteAddr) {
        this.remoteAddr = remoteAddr;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Builds ssl and tcp as raw JSON objects and passes them to TrojanInfo. The single password
     * becomes a one-item list. Setters never called leave 0, false or null.
     */
    public String generateTrojanConfigJSON() {
        JsonObject ssl = new JsonObject();
        ssl.addProperty("verify", true);
        ssl.addProperty("sni", remoteAddr);
        JsonObject tcp = new JsonObject();
        // Inverse of enableIpv6: with IPv6 off, the client prefers IPv4.
        tcp.addProperty("prefer_ipv4", !enableIpv6);
        TrojanInfo info = new TrojanInfo();
        info.setLocal_addr("127.0.0.1");
        info.setLocal_port(localPort);
        info.setRemote(remoteAddr, remotePort, Collections.singletonList(password), ssl, tcp);
        return GsonUtils.toJson(info);
    }
}
