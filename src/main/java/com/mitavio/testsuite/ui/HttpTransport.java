/*
 * Turns an HttpRequest into an HttpURLConnection and sends it. open creates the connection, and
 * subclasses override it; HttpsTransport does so to reject non-TLS connections. execute then sets
 * the method, the timeouts and the redirect rule, adds every header value, writes any body, and
 * wraps the connection in an HttpResponse.
 */
package com.mitavio.testsuite.ui;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Sends a request over HttpURLConnection: method, headers, timeouts, redirects and body.
 */
public class HttpTransport implements Transport {

    public HttpURLConnection open(HttpRequest request) throws Exception {
        return (HttpURLConnection) new URL(request.url).openConnection();
    }

    @Override
    public HttpResponse execute(HttpRequest request) throws Exception {
        HttpURLConnection connection = open(request);
        connection.setRequestMethod(request.method.value);
        connection.setConnectTimeout(request.connectTimeout);
        connection.setReadTimeout(request.readTimeout);
        connection.setInstanceFollowRedirects(request.followRedirects);
        if (request.headers != null) {
            for (Map.Entry<String, List<String>> header : request.headers.values.entrySet()) {
                for (String value : header.getValue()) {
                    // addRequestProperty, unlike setRequestProperty, keeps every value of a header
                    // name that repeats.
                    connection.addRequestProperty(header.getKey(), value);
                }
            }
        }
        if (request.body != null) {
            connection.setDoOutput(true);
            // The body's content type is used only when no header has already set Content-Type.
            if (connection.getRequestProperty("Content-Type") == null) {
                connection.setRequestProperty("Content-Type", request.body.contentType());
            }
            // Fixed-length mode announces contentLength up front, so writeTo must write exactly
            // that many bytes.
            connection.setFixedLengthStreamingMode(request.body.contentLength());
            // try-with-resources closes the output stream before HttpResponse reads the status.
            try (OutputStream out = connection.getOutputStream()) {
                request.body.writeTo(out);
            }
        }
        return new HttpResponse(connection);
    }
}
