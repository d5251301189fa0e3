/*
 * Receives an ActionEvent through a single onResult call.
 */
package com.mitavio.testsuite.ui;

public interface ResultCallback {
    void onResult(ActionEvent event);
}
