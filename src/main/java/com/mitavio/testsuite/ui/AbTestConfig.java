package com.mitavio.testsuite.ui;

import java.util.List;

/**
 * The ad inspector's init data: the app, its A/B test and its placements.
 */
public class AbTestConfig {
    public String appId;
    public String appName;
    public String icon;
    public String region;
    public int platform;
    public int abTest;
    public int testAdn;
    public List<AbTestGroup> groups;
    public List<AdInspectorPlacement> placements;

    public static class AbTestGroup {
        public int id;
        public String name;
        public String description;
    }
}
