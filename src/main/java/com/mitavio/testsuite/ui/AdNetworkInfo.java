/*
 * Holds one ad network's configuration, its bidding and waterfall instances, and the results of
 * checking that network, and serves as a searchable detail row in the test suite list.
 * checkRequirements and checkAdapter probe the class path, and checkRequirements also probes the
 * manifest data gathered in AdvertisingIdProvider. Both append StatusMessage entries to
 * infoMessages, warnings or errors, then set a checked flag so later calls add nothing.
 * isSdkAvailable runs the requirements check before it answers. Sorting puts networks whose stats
 * count more errors first, and hasError reads three status fields of stats.
 */
package com.mitavio.testsuite.ui;

import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class AdNetworkInfo implements SearchableItem, DisplayItem, Comparable {
    public boolean initialized = false;
    public List<AdUnit> waterfallInstances;
    public List<AdUnit> biddingInstances;
    public final NetworkTestState stats = new NetworkTestState();
    public String sdkClassName;
    public final List<StatusMessage> infoMessages = new ArrayList<>();
    public final List<StatusMessage> warnings = new ArrayList<>();
    public final List<StatusMessage> errors = new ArrayList<>();
    /**
     * Tree sets keep codes unique and ascending, and that order is the order getErrorCodeText
     * prints them in.
     */
    public final Set<Integer> warningCodes = new TreeSet<>();
    public final Set<Integer> errorCodes = new TreeSet<>();
    public boolean adapterAvailable;
    public boolean classChecked;
    public boolean requirementsChecked;
    public boolean requirementsPassed;
    public boolean sdkAvailable;
    public String appKey;
    public String adapterVersion;
    public String sdkVersion;
    public String name;
    public boolean ready = false;
    public int networkId = -1;
    public String adapterClass;
    /**
     * Used whenever adapterClass is null or empty, both by checkAdapter and by
     * getAdapterClassName; AdDispatcher reads this field directly.
     */
    public String defaultAdapterClass;
    public List<String> requiredActivities;
    public List<String> requiredPermissions;
    public List<String> requiredReceivers;
    public List<String> requiredProviders;
    public List<String> requiredMetadata;
    public Map<String, List<String>> extraMetadata;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     *检查SDK在Manifest文件是否正确配置
     */
    public void checkRequirements() {
        // Runs at most once per object: the messages added below would be duplicated on a second
        // pass.
        if (requirementsChecked) {
            return;
        }

        // This local flag hides the ready field; only requirementsPassed receives the result, and
        // the field is left as it is.
        boolean ready = true;
        boolean sdkPresent = true;
        try {
            // Passing false loads the class without running its static initializers; any
            // Throwable, including the NullPointerException from a null sdkClassName, counts as
            // the SDK being absent.
            Class.forName(sdkClassName, false, AdvertisingIdProvider.class.getClassLoader());
        } catch (Throwable tr) {
            sdkPresent = false;
        }
        sdkAvailable = sdkPresent;
        if (sdkAvailable) {
            DebugLogger.info("Detected SDK class " + sdkClassName);
        } else {
            DebugLogger.info("Failed to detect SDK class " + sdkClassName);

            // Code 1000 goes to infoMessages and does not clear the local flag, so a missing SDK
            // alone still leaves requirementsPassed true.
            infoMessages.add(new StatusMessage(1000, "Ad network SDK is missing."));
        }

        if (null != requiredActivities) {
            for (String requiredActivity : requiredActivities) {
                boolean found = false;
                // Matches the exact string against each registered ActivityInfo.name, so a short
                // or relative name in the list never matches.
                for (ActivityInfo info : AdvertisingIdProvider.activityInfos) {
                    if (info.name.equals(requiredActivity)) {
                        found = true;
                        break;
                    }
                }

                if (found) {
                    DebugLogger.info("Required activity '" + requiredActivity + "' registered.");
                } else {
                    DebugLogger.info("Required activity '" + requiredActivity + "' " +
                            "NOT registered.");

                    // Missing activities use code 1006; permissions, receivers, providers and
                    // metadata all share 1007.
                    errors.add(new StatusMessage(1006,
                            requiredActivity + " undeclared in manifest file."));
                    ready = false;
                }
            }
        }

        if (null != requiredPermissions) {
            for (String requiredPermission : requiredPermissions) {
                if (AdvertisingIdProvider.requestedPermissions.contains(requiredPermission)) {
                    DebugLogger.info("Required permission '" + requiredPermission + "' "
                            + "requested.");
                } else {
                    DebugLogger.info("Required permission '" + requiredPermission + "' "
                            + "NOT requested.");

                    errors.add(new StatusMessage(1007,
                            requiredPermission + " not granted in manifest file."));
                    ready = false;
                }
            }
        }

        if (null != requiredReceivers) {
            for (String requiredReceiver : requiredReceivers) {
                boolean found = false;

                for (ActivityInfo info : AdvertisingIdProvider.receivers) {
                    if (info.name.equals(requiredReceiver)) {
                        found = true;
                        break;
                    }
                }

                if (found) {
                    DebugLogger.info("Required receiver'" + requiredReceiver + "' requested.");
                } else {
                    DebugLogger.info("Required receiver '" + requiredReceiver + "' "
                            + "NOT requested.");

                    errors.add(new StatusMessage(1007,
                            requiredReceiver + " not granted in manifest file."));
                    ready = false;
                }
            }
        }

        if (null != requiredProviders) {
            for (String requiredProvider : requiredProviders) {
                boolean found = false;

                for (ProviderInfo info : AdvertisingIdProvider.providers) {
                    if (info.name.equals(requiredProvider)) {
                        found = true;
                        break;
                    }
                }

                if (found) {
                    DebugLogger.info("Required provider '" + requiredProvider + "' requested.");
                } else {
                    DebugLogger.info("Required provider '" + requiredProvider + "' "
                            + "NOT requested.");

                    errors.add(new StatusMessage(1007,
                            requiredProvider + " not granted in manifest file."));
                    ready = false;
                }
            }
        }

        if (null != requiredMetadata) {
            for (String requiredMeta : requiredMetadata) {
                // With no manifest metadata at all, every required key counts as missing.
                boolean found = AdvertisingIdProvider.metaData != null && AdvertisingIdProvider.metaData.containsKey(requiredMeta);

                if (found) {
                    DebugLogger.info("Required metadata '" + requiredMeta + "' requested.");
                } else {
                    DebugLogger.info("Required metadata '" + requiredMeta + "' " + "NOT requested.");

                    errors.add(new StatusMessage(1007, requiredMeta + " not granted in manifest file."));
                    ready = false;
                }
            }
        }

        // Each missing entry adds its own error: for example, two missing permissions and one
        // missing provider add three 1007 messages and set requirementsPassed to false.
        requirementsChecked = true;
        requirementsPassed = ready;
    }

    @Override
    public boolean matchesName(CharSequence filterText) {
        // The filter is lowercased with the default locale and the name with English, so the match
        // is case-insensitive; an empty filter matches any non-null name, and a null name matches
        // nothing.
        String filterString = filterText.toString().toLowerCase();
        return null != this.name && this.name.toLowerCase(Locale.ENGLISH).contains(filterString);
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Returns the other network's error count minus this one's, so more errors sort earlier:
        // with 3 errors here and 1 there, the result is -2 and this network comes first.
        NetworkTestState compareStats = ((AdNetworkInfo) o).stats;
        if (null == compareStats) {
            return 0;
        }

        return compareStats.countErrors() - stats.countErrors();
    }

    /**
     * The class lookup and the 1002 warning happen only on the first call; later calls return the
     * stored result.
     */
    public boolean checkAdapter() {
        if (!classChecked) {
            String className = TextUtils.isEmpty(adapterClass) ? defaultAdapterClass : adapterClass;
            boolean adapterPresent = true;
            try {
                Class.forName(className, false, AdvertisingIdProvider.class.getClassLoader());
            } catch (Throwable tr) {
                adapterPresent = false;
            }

            adapterAvailable = adapterPresent;
            if (!adapterAvailable) {
                warnings.add(new StatusMessage(1002,
                        "Ad network adapter is missing."));
            }

            classChecked = true;
        }

        return adapterAvailable;
    }

    @Override
    public ItemType getItemType() {
        return ItemType.DETAIL_ITEM;
    }

    public boolean isSdkAvailable() {
        checkRequirements();
        return sdkAvailable;
    }

    public String getAdapterClassName() {
        return TextUtils.isEmpty(adapterClass) ? defaultAdapterClass : adapterClass;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<StatusMessage> getMessages() {
        return infoMessages;
    }

    public List<StatusMessage> getWarnings() {
        return warnings;
    }

    public List<StatusMessage> getErrors() {
        return errors;
    }

    @Nullable
    public String getErrorCodeText() {
        // The null test cannot pass for the final, initialized field; only the empty set leads to
        // the empty string.
        if (null == this.errorCodes || this.errorCodes.isEmpty()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        // Each code's text is followed by three spaces, trailing ones included; codes {1006, 1007}
        // give text for 1006, spaces, text for 1007, spaces.
        for (Integer code : this.errorCodes) {
            builder.append(ReasonFormatter.codeToStatus(code));
            builder.append("   ");
        }

        return builder.toString();
    }

    public List<AdUnit> getBiddingInstances() {
        return biddingInstances;
    }

    public Set<Integer> getErrorCodes() {
        return errorCodes;
    }

    /**
     * True if any of the SDK, configuration or adapter status is ERROR; the errors list is not
     * consulted.
     */
    public boolean hasError() {
        return stats.sdkStatus == CaptionSeverity.ERROR ||
                stats.configureStatus == CaptionSeverity.ERROR ||
                stats.adapterStatus == CaptionSeverity.ERROR;
    }
}
