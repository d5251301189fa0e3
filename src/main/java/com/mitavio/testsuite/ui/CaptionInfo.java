/*
 * Immutable value pairing a CaptionSeverity with a CaptionType, whose labelRes is the string
 * resource naming the check; the two-argument constructor leaves version null.
 */
package com.mitavio.testsuite.ui;

import com.mitavio.testsuite.R;

/**
 * What a caption chip shows: the check, its result and an optional version.
 */
public class CaptionInfo {
    public final CaptionSeverity severity;
    public final CaptionType type;
    public final String version;

    public CaptionInfo(CaptionSeverity severity, CaptionType type, String version) {
        this.severity = severity;
        this.type = type;
        this.version = version;
    }

    public CaptionInfo(CaptionSeverity severity, CaptionType type) {
        this(severity, type, null);
    }

    public enum CaptionType {
        ADAPTER(R.string.adts_caption_adapter),
        SDK(R.string.adts_caption_sdk),
        CONFIGURE(R.string.adts_caption_configure),
        INSTANCE(R.string.adts_caption_instance);

        public final int labelRes;

        CaptionType(int labelRes) {
            this.labelRes = labelRes;
        }
    }
}
