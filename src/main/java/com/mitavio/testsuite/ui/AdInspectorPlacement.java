package com.mitavio.testsuite.ui;

import java.util.List;
import java.util.Map;

/**
 * A placement of the ad inspector's init data, with its rate limits and instances.
 */
public class AdInspectorPlacement extends PlacementItem implements Countable {
    public int type;
    public String name;
    public int checkStatus;
    public int platformType;
    public Map<Integer, Integer> rateLimits;
    public List<NamedCount> instances;

    @Override
    public int getSize() {
        return instances == null ? 0 : instances.size();
    }
}
