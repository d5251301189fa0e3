package com.mitavio.testsuite.ui;

import java.util.Map;

/**
 * Each check starts as ERROR until updateFromNetwork runs, so countErrors() returns 3 on a new
 * state. resultStatus starts as UN_TESTING.
 */
public class NetworkTestState {

    public CaptionSeverity initStatus = CaptionSeverity.ERROR;
    public CaptionSeverity fetchStatus = CaptionSeverity.ERROR;
    public CaptionSeverity showStatus = CaptionSeverity.ERROR;
    public CaptionSeverity resultStatus = CaptionSeverity.UN_TESTING;

    public int countErrors() {
        int errorCount = 0;
        if (initStatus == CaptionSeverity.ERROR) {
            errorCount++;
        }
        if (fetchStatus == CaptionSeverity.ERROR) {
            errorCount++;
        }
        // Counts only init, fetch and show. resultStatus never adds to the count.
        return showStatus == CaptionSeverity.ERROR ? ++errorCount : errorCount;
    }

    /**
     * A null network sets all three checks to ERROR.
     */
    public void updateFromNetwork(AdNetworkInfo network) {
        fetchStatus = (null != network && network.checkAdapter()) ? CaptionSeverity.OK : CaptionSeverity.ERROR;
        // checkRequirements() runs before sdkAvailable and again before requirementsPassed is
        // read.
        if (null != network) {
            network.checkRequirements();
            initStatus = network.sdkAvailable ? CaptionSeverity.OK : CaptionSeverity.ERROR;
        } else {
            initStatus = CaptionSeverity.ERROR;
        }
        if (null != network) {
            network.checkRequirements();
            showStatus = network.requirementsPassed ? CaptionSeverity.OK : CaptionSeverity.ERROR;
        } else {
            showStatus = CaptionSeverity.ERROR;
        }
    }

    /**
     * network must be non-null. It is dereferenced before any check.
     */
    public void updateResultStatus(AdNetworkInfo network) {
        if (network.initialized) {
            int invalidCount = 0;
            Map<Integer, Map<Integer, InvalidAdUnit>> invalidAdUnits = TestSuiteManager.adnConfig.invalidAdUnits;
            if (invalidAdUnits != null) {
                // Invalid ad units are keyed by network id. A single entry for this network is
                // enough to mark the test failed.
                Map<Integer, InvalidAdUnit> adUnits = invalidAdUnits.get(network.networkId);
                if (adUnits != null) {
                    invalidCount = adUnits.size();
                }
            }
            resultStatus = invalidCount > 0 ? CaptionSeverity.TEST_FAILED : CaptionSeverity.OK;
        } else {
            resultStatus = CaptionSeverity.UN_TESTING;
        }
    }

    public void setInitStatus(CaptionSeverity severity) {
        initStatus = severity;
    }

    public void setShowStatus(CaptionSeverity severity) {
        showStatus = severity;
    }

}
