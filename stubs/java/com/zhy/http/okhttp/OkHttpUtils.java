/*
 * Stand-in for OkHttpUtils (com.zhy:okhttputils, not served): holds the one OkHttpClient that the
 * app's requests share.
 */
package com.zhy.http.okhttp;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static volatile OkHttpUtils instance;
    private final OkHttpClient client;

    private OkHttpUtils(OkHttpClient client) {
        this.client = client;
    }

    public static OkHttpUtils initClient(OkHttpClient client) {
        instance = new OkHttpUtils(client);
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }
}
