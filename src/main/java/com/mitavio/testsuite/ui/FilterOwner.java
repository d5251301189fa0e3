package com.mitavio.testsuite.ui;

/**
 * Hands the filter panel's choices to the instance list it filters.
 */
public class FilterOwner implements FilterView.ActionListener {
    public final InstanceListFragment fragment;

    public FilterOwner(InstanceListFragment fragment) {
        this.fragment = fragment;
    }
}
