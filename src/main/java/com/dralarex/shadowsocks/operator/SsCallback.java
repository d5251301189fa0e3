package com.dralarex.shadowsocks.operator;

/**
 * What the helper processes report to the service that started them.
 */
public interface SsCallback {
    void changeProcess(String msg);
}
