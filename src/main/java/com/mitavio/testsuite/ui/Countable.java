/*
 * Declares a single getSize method for types that report an integer size.
 */
package com.mitavio.testsuite.ui;

public interface Countable {

    public int getSize();
}
