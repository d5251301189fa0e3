/*
 * Describes one HTTP call and runs it. Builder.execute copies the builder's fields into a new
 * HttpRequest, picks a transport from the URL scheme and returns that transport's response. It
 * returns null when the URL cannot be parsed, when the scheme is neither http nor https, or when
 * the transport throws. Headers and body are assigned by reference, so the request shares those
 * objects with the builder.
 */
package com.mitavio.testsuite.ui;

import java.net.URL;

/**
 * Immutable request snapshot. It is only created through Builder.execute(), which also runs it.
 */
public class HttpRequest {
    public final HttpMethod method;
    public final Headers headers;
    public final String url;
    public final RequestBody body;
    public final int connectTimeout;
    public final int readTimeout;
    public final boolean followRedirects;
    /**
     * execute sets this to true right after construction; it is the only field of the request that
     * is not final.
     */
    public boolean built;

    private HttpRequest(Builder builder) {
        this.method = builder.method;
        this.headers = builder.headers;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.url = builder.url;
        this.body = builder.body;
        this.followRedirects = builder.followRedirects;
    }

    public static class Builder {
        public Object tag;
        public HttpMethod method;
        public Headers headers;
        public String url;
        public RequestBody body;
        public int connectTimeout;
        public int readTimeout;
        public boolean followRedirects;
        public Builder setBody(RequestBody body) {
            this.body = body;
            return this;
        }
        public Builder setHeaders(Headers headers) {
            this.headers = headers;
            return this;
        }
        /**
         * Each call builds a fresh request, so one builder can be executed again after its fields
         * change.
         */
        public HttpResponse execute() {
            HttpRequest request = new HttpRequest(this);
            request.built = true;

            HttpResponse response = null;
            Transport transport = null;
            // Pick the transport from the URL scheme
            try {
                URL u = new URL(request.url);
                String protocol = u.getProtocol();
                if ("http".equalsIgnoreCase(protocol)) {
                    transport = new HttpTransport();
                } else if ("https".equalsIgnoreCase(protocol)) {
                    transport = new HttpsTransport();
                }
            } catch (Exception e) {
                // Swallowed on purpose. The transport stays null and execute() returns null instead
                // of throwing.
                e.printStackTrace();
            }

            try {
                if (transport != null) {
                    response = transport.execute(request);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }
    }

    public enum HttpMethod {
        GET("GET"),
        POST("POST");

        public final String value;

        HttpMethod(String value) {
            this.value = value;
        }

        /**
         * Returns the stored verb string, which here matches the constant's name.
         */
        @Override
        public String toString() {
            return this.value;
        }
    }
}
