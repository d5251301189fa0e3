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
    public void applyConfig(ReportModel data) {
        if (data.tags != null) {
            for (ReportModel.Tag tag : data.tags) {
                AdNetworkInfo network = networksById.get(tag.getId());
                if (network != null) {
                    network.setAdnName(tag.text);
                    network.initialized = true;
                }
            }
        }
        if (data.sections != null) {
            for (ReportModel.Section section : data.sections) {
                AdNetworkInfo network = networksById.get(section.id);
                if (network == null || section.entries == null) continue;
                for (ReportModel.Section.Entry entry : section.entries) {
                    // the SDK version that goes with this adapter version
                    if (TextUtils.equals(entry.key, network.adapterName) && entry.values != null && !entry.values.isEmpty()) {
                        network.adapterLabel = entry.values.get(0);
                    }
                }
            }
        }
        if (data.groups != null) {
            for (ReportModel.Group group : data.groups) {
                if (group.getItems() == null) continue;
                for (ReportModel.Group.GroupItem item : group.getItems()) {
                    AdNetworkInfo network = networksById.get(item.level);
                    if (network == null) continue;
                    network.initialized = true;
                    if (TextUtils.isEmpty(item.value)) {
                        Map<Integer, InvalidAdUnit> units = invalidAdUnits.get(network.networkId);
                        if (units == null) {
                            units = new HashMap<>();
                            invalidAdUnits.put(network.networkId, units);
                        }
                        units.put(item.id, new InvalidAdUnit(item.id, "Instance " + item.label + " has no placement key."));
                        continue;
                    }
                    AdUnit unit = new AdUnit();
                    unit.instanceId = item.id;
                    unit.unitId = item.id;
                    unit.setNetworkId(item.level);
                    unit.setPlacementId(item.value);
                    unit.setAdType(group.size);
                    unit.omPlacementId = group.id;
                    if (network.waterfallInstances == null) {
                        network.waterfallInstances = new ArrayList<>();
                    }
                    network.waterfallInstances.add(unit);
                }
            }
        }
        for (AdNetworkInfo network : networks) {
            network.stats.updateFromInstance(network);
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
