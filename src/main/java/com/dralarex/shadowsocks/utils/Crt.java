package com.dralarex.shadowsocks.utils;

import java.util.Collections;
import java.util.List;

/**
 * PEM certificates that the API's TLS connections trust. None is pinned: an empty list lets
 * the API client accept the server's own certificate.
 */
public class Crt {
    public static List<String> getCrt() {
        return Collections.emptyList();
    }
}
