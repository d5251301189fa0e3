/*
 * Stand-in for the ad mediation SDK com.mitavio.sdk (the maker's own ad service, not served by any
 * registry): only the members the ad test suite calls, so that its code builds and runs.
 */
package com.mitavio.sdk;

public interface InitCallback {
    void onSuccess();

    void onError(String message);
}
