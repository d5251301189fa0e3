package com.mitavio.testsuite.ui;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A UTF-8 text body; its type is JSON, the only kind the test suite sends.
 */
public class HttpStringBody implements RequestBody {
    public final byte[] bytes;

    public HttpStringBody(String text) {
        this.bytes = text.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String contentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public long contentLength() {
        return bytes.length;
    }

    @Override
    public void writeTo(OutputStream stream) throws IOException {
        stream.write(bytes);
    }
}
