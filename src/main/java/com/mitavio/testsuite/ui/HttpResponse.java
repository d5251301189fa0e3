/*
 * Wraps a connection whose request has been sent. The constructor reads the status code, which
 * waits for the response headers, then picks the error stream or the normal stream for the body.
 * Body reads that stream into bytes. Closing the response closes the stream first and then
 * disconnects.
 */
package com.mitavio.testsuite.ui;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * A response: its status and its body, read from the open connection until closed.
 */
public class HttpResponse implements Closeable {
    public final int statusCode;
    public final Body body;
    public final HttpURLConnection connection;

    public HttpResponse(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        this.statusCode = connection.getResponseCode();
        // Statuses of 400 and above read getErrorStream, which can be null when the server sent no
        // body. Body accepts a null stream.
        InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
        this.body = new Body(in);
    }

    @Override
    public void close() throws IOException {
        body.close();
        // The connection is dropped only after its stream has been closed.
        connection.disconnect();
    }

    public static class Body implements Closeable {
        public final InputStream stream;

        public Body(InputStream stream) {
            this.stream = stream;
        }

        public byte[] toBytes() throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (stream != null) {
                byte[] buffer = new byte[8192];
                // Copies the stream in 8192-byte chunks until read returns -1. A null stream
                // yields an empty array.
                for (int n; (n = stream.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return out.toByteArray();
        }

        @Override
        public void close() throws IOException {
            if (stream != null) stream.close();
        }
    }
}
