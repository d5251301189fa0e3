/*
 * Carries a live-check record as public fields with no accessors. writeToParcel and the Parcel
 * constructor use the same order, two strings, two longs, two ints and two booleans as ints, so a
 * change must touch both.
 */
package com.dralarex.shadowsocks.database;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One session's live-check record: probes made and passed, saved as JSON and sent to the client
 * through the AIDL callback.
 */
public class VpnLiveInfo implements Parcelable {
    public String serverIp;
    public String connectMode;
    public long logTime;
    public long duration;
    public int checkTimes;
    public int successTimes;
    public boolean lastTimeSuccess;
    public boolean killSwitchExit;

    /**
     * Leaves the strings null, the numbers zero and both flags false.
     */
    public VpnLiveInfo() {
    }

    @Override
    public String toString() {
        return "VpnLiveInfo{serverIp=" + serverIp + ", connectMode=" + connectMode + ", logTime=" + logTime
                + ", duration=" + duration + ", checkTimes=" + checkTimes + ", successTimes=" + successTimes
                + ", lastTimeSuccess=" + lastTimeSuccess + ", killSwitchExit=" + killSwitchExit + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serverIp);
        dest.writeString(connectMode);
        dest.writeLong(logTime);
        dest.writeLong(duration);
        dest.writeInt(checkTimes);
        dest.writeInt(successTimes);
        // Booleans go as 1 or 0; the reader treats any nonzero value as true.
        dest.writeInt(lastTimeSuccess ? 1 : 0);
        dest.writeInt(killSwitchExit ? 1 : 0);
    }

    /**
     * Reads must follow writeToParcel's order exactly, or every later field is read from the wrong
     * slot.
     */
    protected VpnLiveInfo(Parcel in) {
        serverIp = in.readString();
        connectMode = in.readString();
        logTime = in.readLong();
        duration = in.readLong();
        checkTimes = in.readInt();
        successTimes = in.readInt();
        lastTimeSuccess = in.readInt() != 0;
        killSwitchExit = in.readInt() != 0;
    }

    public static final Creator<VpnLiveInfo> CREATOR = new Creator<VpnLiveInfo>() {
        @Override
        public VpnLiveInfo createFromParcel(Parcel in) {
            return new VpnLiveInfo(in);
        }

        @Override
        public VpnLiveInfo[] newArray(int size) {
            return new VpnLiveInfo[size];
        }
    };
}
