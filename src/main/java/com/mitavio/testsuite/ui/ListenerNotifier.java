/*
 * Holds an error code and message so that a ShowCallback's onError can be called later, from
 * wherever this Runnable is run.
 */
package com.mitavio.testsuite.ui;

/**
 * Reports an error to the given listener when run.
 */
public final class ListenerNotifier implements Runnable {
    public final ShowCallback listener;
    public final int code;
    public final String message;

    public ListenerNotifier(ShowCallback listener, int code, String message) {
        this.listener = listener;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        // A null listener makes run do nothing; otherwise the stored code and message are passed,
        // with an empty second argument.
        if (listener != null) {
            listener.onError(code, "", message);
        }
    }
}
