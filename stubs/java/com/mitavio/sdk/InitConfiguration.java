/*
 * Stand-in for the ad mediation SDK com.mitavio.sdk (the maker's own ad service, not served by any
 * registry): only the members the ad test suite calls, so that its code builds and runs.
 */
package com.mitavio.sdk;

public final class InitConfiguration {
    public final String appKey;
    public final boolean logEnable;
    public final OmAds.AD_TYPE[] preloadAdTypes;

    InitConfiguration(Builder builder) {
        appKey = builder.appKey;
        logEnable = builder.logEnable;
        preloadAdTypes = builder.preloadAdTypes;
    }

    public static class Builder {
        String appKey;
        boolean logEnable;
        OmAds.AD_TYPE[] preloadAdTypes = new OmAds.AD_TYPE[0];

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder logEnable(boolean logEnable) {
            this.logEnable = logEnable;
            return this;
        }

        public Builder preloadAdTypes(OmAds.AD_TYPE... types) {
            this.preloadAdTypes = types;
            return this;
        }

        public InitConfiguration build() {
            return new InitConfiguration(this);
        }
    }
}
