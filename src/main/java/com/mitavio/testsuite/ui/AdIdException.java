/*
 * An IOException that carries another throwable as its cause.
 */
package com.mitavio.testsuite.ui;

import java.io.IOException;

public class AdIdException extends IOException {

    public AdIdException(Throwable cause) {
        super(cause);
    }

}
