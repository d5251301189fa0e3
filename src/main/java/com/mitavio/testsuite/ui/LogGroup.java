package com.mitavio.testsuite.ui;

import com.mitavio.sdk.inspector.logs.InstanceLog;

import java.util.List;

/**
 * A run of waterfall rows with one outcome. Type 1 success, 2 failure, 3 not requested.
 */
public class LogGroup {
    public final int type;
    public boolean success;
    public List<InstanceLog> logs;
    public boolean expanded;

    public LogGroup(int type) {
        this.type = type;
    }
}
