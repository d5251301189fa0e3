package com.mitavio.testsuite.ui;

import com.mitavio.sdk.banner.AdSize;

/**
 * One ad instance of a network: where it is placed, what it loaded and how its test ended.
 */
public class AdInstance {
    public int networkId;
    public String placementId;
    public int omPlacementId;
    public int adType;
    public AdSize bannerSize;
    public int instanceId;
    public Object adObject;
    public AdErrorInfo errorInfo;
    public long timestamp;
    public int width;
    public int height;
}
