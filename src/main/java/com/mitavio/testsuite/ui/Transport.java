package com.mitavio.testsuite.ui;

/**
 * Sends a request and returns its response.
 */
public interface Transport {
    HttpResponse execute(HttpRequest request) throws Exception;
}
