/*
 * Stand-in for the ad mediation SDK com.mitavio.sdk (the maker's own ad service, not served by any
 * registry): only the members the ad test suite calls, so that its code builds and runs.
 */
package com.mitavio.sdk.inspector;

import com.mitavio.sdk.utils.model.BaseInstance;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Per placement: the instances with a loaded ad ready to show, and the inventory size. */
public final class InspectorManager {
    public static final InspectorManager INSTANCE = new InspectorManager();
    public final Map<String, List<BaseInstance>> availableInstances = new ConcurrentHashMap<>();
    public final Map<String, Integer> inventorySizes = new ConcurrentHashMap<>();

    public static InspectorManager getInstance() {
        return INSTANCE;
    }

    public List<BaseInstance> getAvailableInstance(String placementId) {
        return availableInstances.get(placementId);
    }

    public int getInventorySize(String placementId) {
        Integer size = inventorySizes.get(placementId);
        return size == null ? 0 : size;
    }
}
