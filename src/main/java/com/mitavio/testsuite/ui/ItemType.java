package com.mitavio.testsuite.ui;

/**
 * Kinds of list rows.
 */
public enum ItemType {
    DETAIL_ITEM
}
