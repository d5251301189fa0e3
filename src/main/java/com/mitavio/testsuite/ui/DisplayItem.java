package com.mitavio.testsuite.ui;

/**
 * A list item, with the kind of row that shows it.
 */
public interface DisplayItem {
    ItemType getItemType();
}
