package com.mitavio.testsuite.ui;

/**
 * A network's test ad unit from adts_testids.json.
 */
public class TestUnitMeta extends AdUnit {
}
