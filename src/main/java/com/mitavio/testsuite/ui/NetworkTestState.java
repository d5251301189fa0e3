package com.mitavio.testsuite.ui;

import java.util.Map;

/**
 * Each check starts as ERROR until updateFromNetwork runs, so countErrors() returns 3 on a new
 * state. resultStatus starts as UN_TESTING.
 */
public class NetworkTestState {

    public CaptionSeverity sdkStatus = CaptionSeverity.ERROR;
    public CaptionSeverity adapterStatus = CaptionSeverity.ERROR;
    public CaptionSeverity configureStatus = CaptionSeverity.ERROR;
    public CaptionSeverity resultStatus = CaptionSeverity.UN_TESTING;

    public int countErrors() {
        int errorCount = 0;
        if (sdkStatus == CaptionSeverity.ERROR) {
            errorCount++;
        }
        if (adapterStatus == CaptionSeverity.ERROR) {
            errorCount++;
        }
        // Counts only the SDK, adapter and configure checks. resultStatus never adds to the count.
        return configureStatus == CaptionSeverity.ERROR ? ++errorCount : errorCount;
    }

    /**
     * A null network sets all three checks to ERROR.
     */
    public void updateFromNetwork(AdNetworkInfo network) {
        adapterStatus = (null != network && network.checkAdapter()) ? CaptionSeverity.OK : CaptionSeverity.ERROR;
        // checkRequirements() runs before sdkAvailable and again before requirementsPassed is
        // read.
        if (null != network) {
            network.checkRequirements();
            sdkStatus = network.sdkAvailable ? CaptionSeverity.OK : CaptionSeverity.ERROR;
        } else {
            sdkStatus = CaptionSeverity.ERROR;
        }
        if (null != network) {
            network.checkRequirements();
            configureStatus = network.requirementsPassed ? CaptionSeverity.OK : CaptionSeverity.ERROR;
        } else {
            configureStatus = CaptionSeverity.ERROR;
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

    public void setSdkStatus(CaptionSeverity severity) {
        sdkStatus = severity;
    }

    public void setConfigureStatus(CaptionSeverity severity) {
        configureStatus = severity;
    }

}
