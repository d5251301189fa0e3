/*
 * Describes a request payload by its content type and length, and writes its bytes to a stream.
 */
package com.mitavio.testsuite.ui;

import java.io.IOException;
import java.io.OutputStream;

public interface RequestBody {
    String contentType();

    long contentLength();

    void writeTo(OutputStream stream) throws IOException;
}
