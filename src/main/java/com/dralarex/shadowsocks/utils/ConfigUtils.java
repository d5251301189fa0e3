package com.dralarex.shadowsocks.utils;

import com.tordevio.core.log.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class ConfigUtils {

    /** A Shadowsocks config: server, server port, local port, password, method, timeout. */
    public static final String SHADOWSOCKS = "{\"server\": \"%s\", \"server_port\": %d, \"local_port\": %d, "
            + "\"password\": \"%s\", \"method\": \"%s\", \"timeout\": %d}";

    /** The hosts of the proxy servers of the running session. */
    public static final List<String> proxyList = new ArrayList<>();

    public static PrintWriter printToFile(File file) {
        try {
            return new PrintWriter(file);
        } catch (FileNotFoundException e) {
            LogUtils.e("printToFile " + file + " error " + e);
            return null;
        }
    }

    public static synchronized void configProxyList(List<String> list) {
        proxyList.clear();
        proxyList.addAll(list);
    }
}
