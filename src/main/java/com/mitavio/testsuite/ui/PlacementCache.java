package com.mitavio.testsuite.ui;

public class PlacementCache {

    public ObjectPool<SolverRow> placementAds;
    public ObjectPool<SolverRow> instanceAds;

    /**
     * Pools are created with 256; instanceSlots starts as 32 null entries.
     */
    public ObjectPool<SolverVariable> sessionInstances = new ObjectPool<>(256);
    public SolverVariable[] instanceSlots = new SolverVariable[32];

    public PlacementCache() {
        this.placementAds = new ObjectPool<>(256);
        this.instanceAds = new ObjectPool<>(256);
    }
}
