/*
 * Stand-in for the ad mediation SDK com.mitavio.sdk (the maker's own ad service, not served by any
 * registry): only the members the ad test suite calls, so that its code builds and runs.
 */
package com.mitavio.sdk.core;

import com.mitavio.sdk.utils.model.BaseInstance;

public final class InsManager {
    public static String getNetworkName(BaseInstance instance) {
        return instance == null ? "" : instance.networkName;
    }
}
