/*
 * Holds the pools a solver draws rows and variables from, plus an array for looking variables up
 * by index. All of them are created when the cache is built.
 */
package com.mitavio.testsuite.ui;

public class SolverCache {

    public ObjectPool<SolverRow> rowPool;
    public ObjectPool<SolverRow> optimizedRowPool;

    /**
     * Pools are created with 256; indexedVariables starts as 32 null entries.
     */
    public ObjectPool<SolverVariable> variablePool = new ObjectPool<>(256);
    public SolverVariable[] indexedVariables = new SolverVariable[32];

    public SolverCache() {
        this.rowPool = new ObjectPool<>(256);
        this.optimizedRowPool = new ObjectPool<>(256);
    }
}
