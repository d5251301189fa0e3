package com.mitavio.testsuite.ui;

/**
 * The outcome of an action, handed to a ResultCallback.
 */
public class ActionEvent {
}
