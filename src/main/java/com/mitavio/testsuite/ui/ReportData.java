/*
 * Holds a test report as plain fields: the SDK version, app key, report id and device id, and a
 * map of per-network entries. Each network entry carries its network and adapter versions, a list
 * of check statuses with their errors, and a list of tested instances, each with a timestamp and
 * its type, a status, and a code and message.
 */
package com.mitavio.testsuite.ui;

import java.util.List;
import java.util.Map;

/**
 * The test report: per network its checks and its tested instances.
 */
public class ReportData {
    public String sdkVersion;
    public String appKey;
    public String reportId;
    public String deviceId;
    public Map<Integer, ReportAdn> adns;

    public static class ReportAdn {
        public int id;
        public String appKey;
        public String adnVersion;
        public String adpVersion;
        public List<ReportAdnStatus> statuses;
        public List<ReportInstance> instances;

        public static class ReportAdnStatus {
            public int type;
            public int status;
            public List<ReportError> errors;

            public static class ReportError {
                public int code;
                public String message;
            }
        }

        public static class ReportInstance {
            public int id;
            public int adnId;
            public int pid;
            public String placementKey;
            public long ts;
            public int tsType;
            public int status;
            public String code;
            public String message;
        }
    }
}
