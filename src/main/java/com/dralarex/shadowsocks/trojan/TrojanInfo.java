/*
 * Gson serialises fields by name, so the field names are the Trojan config keys themselves;
 * run_type starts as client. The ssl and tcp objects are written as given.
 */
package com.dralarex.shadowsocks.trojan;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * The Trojan client's JSON config, read with Gson; ssl and tcp are kept as given.
 */
public class TrojanInfo {
    private String run_type = "client";
    private String local_addr;
    private int local_port;
    private String remote_addr;
    private int remote_port;
    private List<String> password;
    /**
     * log_level, log_file and udp_timeout stay 0 or null unless their setters are called.
     */
    private int log_level;
    private String log_file;
    private int udp_timeout;
    private JsonObject ssl;
    private JsonObject tcp;

    public void setLocal_addr(String local_addr) {
        this.local_addr = local_addr;
    }

    public void setLocal_port(int local_port) {
        this.local_port = local_port;
    }

    public void setUdp_timeout(int udp_timeout) {
        this.udp_timeout = udp_timeout;
    }

    public void setLog_level(int log_level) {
        this.log_level = log_level;
    }

    public void setLog_file(String log_file) {
        this.log_file = log_file;
    }

    /**
     * Package-private, so TrojanConfig sets the whole remote part in one call. The password list
     * and the JSON objects are stored as references.
     */
    void setRemote(String remote_addr, int remote_port, List<String> password, JsonObject ssl, JsonObject tcp) {
        this.remote_addr = remote_addr;
        this.remote_port = remote_port;
        this.password = password;
        this.ssl = ssl;
        this.tcp = tcp;
    }
}
