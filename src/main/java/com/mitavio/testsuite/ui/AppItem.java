package com.mitavio.testsuite.ui;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * The network list's header: the app under test and the overall result of its networks. Networks
 * with errors come first, then networks whose server instances cannot be tested.
 */
public class AppItem implements DisplayItem {
    public final String appName;
    public final String appPackage;
    public final int platform = 1;
    public final int adnCount;
    public int instanceCount;
    public CaptionSeverity status = CaptionSeverity.OK;

    public AppItem(Context context, List<AdNetworkInfo> networks) {
        appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        appPackage = context.getPackageName();
        adnCount = networks.size();
        for (AdNetworkInfo network : networks) {
            if (network.hasError()) {
                instanceCount++;
                status = CaptionSeverity.ERROR;
            }
        }
        if (status == CaptionSeverity.OK && TestSuiteManager.adnConfig != null) {
            for (Map<Integer, InvalidAdUnit> units : TestSuiteManager.adnConfig.invalidAdUnits.values()) {
                instanceCount += units.size();
                status = CaptionSeverity.TEST_FAILED;
            }
        }
    }

    public CaptionSeverity getStatus() {
        return status;
    }

    @Override
    public ItemType getItemType() {
        return ItemType.HEADER_ITEM;
    }
}
