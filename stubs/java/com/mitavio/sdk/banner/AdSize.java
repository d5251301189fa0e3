/*
 * Stand-in for the ad mediation SDK com.mitavio.sdk (the maker's own ad service, not served by any
 * registry): only the members the ad test suite calls, so that its code builds and runs.
 */
package com.mitavio.sdk.banner;

public final class AdSize {
    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
