package com.mitavio.testsuite.ui;

import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * HttpTransport for https URLs; refuses a connection that is not TLS.
 */
public class HttpsTransport extends HttpTransport {

    @Override
    public HttpURLConnection open(HttpRequest request) throws Exception {
        HttpURLConnection connection = super.open(request);
        if (!(connection instanceof HttpsURLConnection)) {
            throw new IllegalArgumentException("Not an https connection: " + request.url);
        }
        return connection;
    }
}
