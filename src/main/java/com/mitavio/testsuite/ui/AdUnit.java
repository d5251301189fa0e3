package com.mitavio.testsuite.ui;

/**
 * A waterfall instance of a network (from the server's placements) or a test id (TestUnitMeta).
 */
public class AdUnit extends EventRecord {
    public int unitId;
    public LoadStatus status = LoadStatus.WAITING;

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }
}
