/*
 * Indexes the networks by id at construction; applyConfig then merges server init data into those
 * same AdNetworkInfo objects in three passes: app keys, SDK versions matched by adapter version,
 * and placement instances split into testable AdUnits or invalid entries. It finishes by
 * refreshing each network's stats and collecting its warning and error codes. Server ids absent
 * from the list are skipped in every pass.
 */
package com.mitavio.testsuite.ui;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The networks of adts_networks.json by id, joined with the server's mediation setup.
 */
public class AdnConfig {
    public final List<AdNetworkInfo> networks;
    /**
     * LinkedHashMap keeps the list's order; if two networks share an id, the later one wins here
     * while networks still holds both.
     */
    public final Map<Integer, AdNetworkInfo> networksById = new LinkedHashMap<>();
    /** Per network id, the server's instances that cannot be tested, by instance id. */
    public final Map<Integer, Map<Integer, InvalidAdUnit>> invalidAdUnits = new HashMap<>();

    public AdnConfig(List<AdNetworkInfo> networks) {
        this.networks = networks;
        for (AdNetworkInfo network : networks) {
            networksById.put(network.networkId, network);
        }
    }

    public AdNetworkInfo findNetwork(int id) {
        return networksById.get(id);
    }

    /**
     * Takes each network's app key, supported SDK version and waterfall instances from the server
     * data, then runs the network's checks. A network the server names is initialized.
     */
    public void applyConfig(InitConfig data) {
        // Each of the three server lists may be null, and a null list skips its pass.
        if (data.appKeys != null) {
            for (InitConfig.NetworkAppKey key : data.appKeys) {
                AdNetworkInfo network = networksById.get(key.getId());
                if (network != null) {
                    network.setAppKey(key.appKey);
                    network.initialized = true;
                }
            }
        }
        if (data.networks != null) {
            for (InitConfig.Network adn : data.networks) {
                AdNetworkInfo network = networksById.get(adn.id);
                // A server network unknown locally, or one without adapter versions, leaves
                // sdkVersion unchanged.
                if (network == null || adn.adapterVersions == null) continue;
                for (InitConfig.Network.AdapterVersion entry : adn.adapterVersions) {
                    // the SDK version that goes with this adapter version
                    if (TextUtils.equals(entry.version, network.adapterVersion) && entry.sdkVersions != null && !entry.sdkVersions.isEmpty()) {
                        // When several entries match the adapter version, the last match wins,
                        // taking the first SDK version of its list.
                        network.sdkVersion = entry.sdkVersions.get(0);
                    }
                }
            }
        }
        if (data.placements != null) {
            for (InitConfig.Placement placement : data.placements) {
                if (placement.getInstances() == null) continue;
                for (InitConfig.Placement.Instance instance : placement.getInstances()) {
                    AdNetworkInfo network = networksById.get(instance.networkId);
                    if (network == null) continue;
                    network.initialized = true;
                    // The network is already marked initialized above even when its instance lacks
                    // a placement key; such an instance becomes no AdUnit, and a repeated instance
                    // id replaces its earlier message.
                    if (TextUtils.isEmpty(instance.placementKey)) {
                        Map<Integer, InvalidAdUnit> units = invalidAdUnits.get(network.networkId);
                        if (units == null) {
                            units = new HashMap<>();
                            invalidAdUnits.put(network.networkId, units);
                        }
                        units.put(instance.id, new InvalidAdUnit(instance.id, "Instance " + instance.name + " has no placement key."));
                        continue;
                    }
                    // unitId and instanceId both carry the server instance id, and omPlacementId
                    // keeps the server placement it came from.
                    AdUnit unit = new AdUnit();
                    unit.instanceId = instance.id;
                    unit.unitId = instance.id;
                    unit.setNetworkId(instance.networkId);
                    unit.setPlacementId(instance.placementKey);
                    unit.setAdType(placement.adType);
                    unit.omPlacementId = placement.id;
                    // Created on first use, so a network with no usable instances keeps a null
                    // list; calling applyConfig again appends the units again.
                    if (network.waterfallInstances == null) {
                        network.waterfallInstances = new ArrayList<>();
                    }
                    network.waterfallInstances.add(unit);
                }
            }
        }
        // Runs for every local network, including ones the server never named, so each gets its
        // stats and codes refreshed.
        for (AdNetworkInfo network : networks) {
            network.stats.updateFromNetwork(network);
            network.stats.updateResultStatus(network);
            for (StatusMessage message : network.getWarnings()) {
                network.warningCodes.add(message.code);
            }
            for (StatusMessage message : network.getErrors()) {
                network.errorCodes.add(message.code);
            }
        }
    }
}
