package com.mitavio.testsuite.ui;

/**
 * A list item the search filter can match by name.
 */
public interface SearchableItem {
    boolean matchesName(CharSequence filterText);
}
