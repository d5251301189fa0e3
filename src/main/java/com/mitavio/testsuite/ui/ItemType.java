package com.mitavio.testsuite.ui;

/**
 * Kinds of list rows: the app's header and a network.
 */
public enum ItemType {
    HEADER_ITEM, DETAIL_ITEM
}
