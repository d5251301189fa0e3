package com.mitavio.testsuite.ui;

/**
 * The screen that a network row opens the network's detail from.
 */
public interface ClickListener {
}
