/*
 * Keeps one process-wide record of liveness checks for the current connection and saves it as JSON
 * in shared preferences after every update. initLiveCheck must run first to create the record.
 * checkResult and killSwitchExit add to it, disConnect saves and drops it, and getLiveInfoToUpload
 * hands the stored copy out once.
 */
package com.dralarex.shadowsocks.netlive;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.GsonUtils;
import com.tordevio.core.util.ServerTimeUtils;
import com.tordevio.core.util.SharePreferenceUtils;
import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.database.VpnLiveInfo;

public class LiveCollect {

    /**
     * volatile makes the double-checked creation in get publish a fully built instance.
     */
    static private volatile LiveCollect singleton = null;
    private final static String VPN_LIVE_KEY = "vpn_live_key";

    private long mStartTime;
    private VpnLiveInfo mLiveInfo;

    private LiveCollect() {
    }

    public static LiveCollect get() {
        if (singleton == null) {
            synchronized (LiveCollect.class) {
                if (singleton == null) {
                    singleton = new LiveCollect();
                }
            }
        }
        return singleton;
    }

    private void saveLiveInfo() {
        if (mLiveInfo == null) {
            LogUtils.w("checkResult but mLiveInfo is null ");
            return;
        }

        // Both values divide the time source by 1000; for example, a start of 1,000,000 and a
        // current time of 1,090,000 give a duration of 90.
        mLiveInfo.logTime = ServerTimeUtils.getCurrentTime() / 1000;
        mLiveInfo.duration = (ServerTimeUtils.getCurrentTime() - mStartTime) / 1000;
        LogUtils.i("collect Result => " + mLiveInfo);

        SharePreferenceUtils.put(VPN_LIVE_KEY, GsonUtils.toJson(mLiveInfo));
    }

    public void checkResult(LiveResult result) {

        if (mLiveInfo == null) {
            LogUtils.w("checkResult but mLiveInfo is null ");
            return;
        }

        // checkTimes counts rounds, and successTimes counts those in which at least one URL
        // answered.
        mLiveInfo.checkTimes += 1;
        if (result.mIsSuccess) {
            mLiveInfo.successTimes += 1;
        }

        mLiveInfo.lastTimeSuccess = result.mIsSuccess;

        saveLiveInfo();
    }

    public void disConnect() {

        saveLiveInfo();

        // After this, updates log a warning and return until initLiveCheck makes a new record.
        mLiveInfo = null;
    }

    public VpnLiveInfo getLiveInfoToUpload() {
        String json = (String) SharePreferenceUtils.get(VPN_LIVE_KEY, "");

        VpnLiveInfo liveInfo = GsonUtils.fromJson(json, VpnLiveInfo.class);
        // The stored value is cleared only when a record was parsed, so each saved record is
        // returned at most once.
        if (liveInfo != null) {
            SharePreferenceUtils.put(VPN_LIVE_KEY, "");
        }

        return liveInfo;
    }

    public void initLiveCheck(SsConfig ssConfig) {

        mLiveInfo = new VpnLiveInfo();
        mLiveInfo.serverIp = ssConfig.host;
        if (ssConfig.isGts()) {
            mLiveInfo.connectMode = "gts-" + ssConfig.getGtsInfo().getProto();
        } else {
            if (ssConfig.isTrojan()) {
                mLiveInfo.connectMode = "trojan";
            } else if (ssConfig.isWebSocket()) {
                mLiveInfo.connectMode = "ssw";
            } else {
                mLiveInfo.connectMode = "ss-all";
            }
        }

        mStartTime = ServerTimeUtils.getCurrentTime();
    }

    public void killSwitchExit() {

        if (mLiveInfo == null) {
            LogUtils.w("checkResult but mLiveInfo is null ");
            return;
        }

        mLiveInfo.killSwitchExit = true;
        saveLiveInfo();
    }
}
