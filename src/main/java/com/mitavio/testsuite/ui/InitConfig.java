/*
 * App init data: the app's id, name and platform, its networks with their adapter versions and
 * supported SDK versions, its placements each with a list of instances, and a list of id and
 * app-key pairs. The fields are public, so callers read and fill them directly.
 */
package com.mitavio.testsuite.ui;

import java.util.List;

/**
 * Plain data holder. No field has an initializer, so lists start null and counts start at 0 until
 * filled.
 */
public class InitConfig {
    public String appId;
    public String appName;
    public int platform;
    public List<Network> networks;
    public List<Placement> placements;
    public List<NetworkAppKey> appKeys;

    public static class Network {

        /**
         * One adapter version, paired with the SDK versions listed for it.
         */
        public static class AdapterVersion {
            public String version;
            public List<String> sdkVersions;
        }

        public int id;
        public String description;
        public int adType;
        public List<AdapterVersion> adapterVersions;
    }

    public static class Placement {
        public int id;
        public String name;
        public int adType;

        /**
         * Returns the live list, not a copy.
         */
        public List<Instance> getInstances() {
            return instances;
        }

        /**
         * Null until filled, and getInstances then returns null.
         */
        public List<Instance> instances;

        public static class Instance {
            public int id;
            public String name;
            public int networkId;
            public int status;
            public String placementKey;
        }
    }

    public static class NetworkAppKey {
        /**
         * Returns the same value as the public id field.
         */
        public int getId() {
            return id;
        }

        public int id;
        public String appKey;
    }
}
