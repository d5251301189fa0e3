/*
 * Holds a mutable name paired with an integer count, and has no behavior.
 */
package com.mitavio.testsuite.ui;

public class NamedCount {

    public String name;
    public int count;
}
