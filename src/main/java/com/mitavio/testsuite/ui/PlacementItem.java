package com.mitavio.testsuite.ui;

/**
 * A placement by id, with the inventory size it was given.
 */
public class PlacementItem {
    public int id;
    public int inventorySize;
}
