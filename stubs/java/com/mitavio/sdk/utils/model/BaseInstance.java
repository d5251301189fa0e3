/*
 * Stand-in for the ad mediation SDK com.mitavio.sdk (the maker's own ad service, not served by any
 * registry): only the members the ad test suite calls, so that its code builds and runs.
 */
package com.mitavio.sdk.utils.model;

/** One mediated ad instance: its id and the name of its network. */
public class BaseInstance {
    public int id;
    public String networkName;
}
