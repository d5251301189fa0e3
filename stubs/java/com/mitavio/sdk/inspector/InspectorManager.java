/*
 * Stand-in for the ad mediation SDK com.mitavio.sdk (the maker's own ad service, not served by any
 * registry): only the members the ad test suite calls, so that its code builds and runs.
 */
package com.mitavio.sdk.inspector;

import com.mitavio.sdk.inspector.logs.PlacementLog;
import com.mitavio.sdk.utils.model.BaseInstance;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Per placement: its log, the instances with a loaded ad ready to show, the inventory size and the refresh interval. */
public final class InspectorManager {
    public static final InspectorManager INSTANCE = new InspectorManager();
    public final Map<String, PlacementLog> placementLogs = new ConcurrentHashMap<>();
    public final Map<String, List<BaseInstance>> availableInstances = new ConcurrentHashMap<>();
    public final Map<String, Integer> inventorySizes = new ConcurrentHashMap<>();
    public final Map<String, Integer> intervalTimes = new ConcurrentHashMap<>();

    public static InspectorManager getInstance() {
        return INSTANCE;
    }

    public PlacementLog getPlacementLog(String placementId) {
        return placementLogs.computeIfAbsent(placementId, k -> new PlacementLog());
    }

    public List<BaseInstance> getAvailableInstance(String placementId) {
        return availableInstances.get(placementId);
    }

    public int getInventorySize(String placementId) {
        Integer size = inventorySizes.get(placementId);
        return size == null ? 0 : size;
    }

    public int getIntervalTime(String placementId) {
        Integer seconds = intervalTimes.get(placementId);
        return seconds == null ? 0 : seconds;
    }
}
