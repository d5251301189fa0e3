/*
 * Stand-in for the ad mediation SDK com.mitavio.sdk (the maker's own ad service, not served by any
 * registry): only the members the ad test suite calls, so that its code builds and runs.
 */
package com.mitavio.sdk.inspector.logs;

import com.mitavio.sdk.utils.model.BaseInstance;

import java.util.ArrayList;
import java.util.List;

/** One waterfall run of a placement (4001 success): its instances' events and those not loaded. */
public class WaterfallLog extends BaseLog {
    public final List<InstanceLog> instanceLogs = new ArrayList<>();
    public final List<BaseInstance> unloadInstance = new ArrayList<>();
    public String mediationRuleName;

    public List<InstanceLog> getInstanceLogs() {
        return instanceLogs;
    }

    public List<BaseInstance> getUnloadInstance() {
        return unloadInstance;
    }

    public String getMediationRuleName() {
        return mediationRuleName;
    }
}
