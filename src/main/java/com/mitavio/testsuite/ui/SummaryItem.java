package com.mitavio.testsuite.ui;

import java.util.Set;

/**
 * The log list's filter row, with the log tags chosen (none: all logs).
 */
public class SummaryItem {
    public Set<Integer> filter;
}
