package com.mitavio.testsuite.ui;

import java.util.List;

/**
 * The ad inspector's init data: the app, its A/B test and its placements.
 */
public class AdInspectorConfig {
    public String appId;
    public String appName;
    public String icon;
    public String region;
    public int platform;
    public int abTest;
    public int testAdn;
    public List<Network> networks;
    public List<AdInspectorPlacement> placements;

    /** The placement with this id, or null. */
    public AdInspectorPlacement findPlacement(int id) {
        if (placements != null) {
            for (AdInspectorPlacement placement : placements) {
                if (placement.id == id) {
                    return placement;
                }
            }
        }
        return null;
    }

    public static class Network {
        public int id;
        public String name;
        public String description;
    }
}
