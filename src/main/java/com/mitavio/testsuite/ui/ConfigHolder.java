package com.mitavio.testsuite.ui;

/**
 * The ad inspector's init data, kept once the placement list has fetched it.
 */
public class ConfigHolder {
    public static AdInspectorConfig config;
}
