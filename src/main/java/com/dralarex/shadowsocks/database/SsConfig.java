/*
 * Holds one session's settings as public fields plus a GtsInfo, and the four checks pick exactly
 * one proxy path by priority: GTS, then Trojan, then the Go library, then ss-local. The fields
 * cross the Parcel as thirteen strings, three ints and twelve booleans written as ints, and the
 * Parcel constructor reads them back in that order, so both sides must change together. gtsInfo is
 * not parceled, so a config received this way starts with a fresh GtsInfo.
 */
package com.dralarex.shadowsocks.database;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dralarex.shadowsocks.Constants;
import com.dralarex.shadowsocks.ShadowsocksVpnService;
import com.dralarex.shadowsocks.gts.GtsInfo;

/**
 * One VPN session's settings, handed to the service through the AIDL start call. The proxy path
 * follows from the fields: GTS when gstJson is set, Trojan for proto "TROJAN", the Go library for
 * proto "SSW" or isUseGo, else plain Shadowsocks through ss-local.
 */
public class SsConfig implements Parcelable {
    public String name = "";
    public String host = "";
    public String password = "";
    public String method = "";
    public int remotePort;
    /**
     * Parceled, so a received config carries the sender's port, not this default.
     */
    public int localPort = ShadowsocksVpnService.defaultLocalPort;
    public String url = "";
    public String username = "";
    public int sswTimeout = 15;
    public boolean isEnableMpx;
    public String proto = "";
    public String trojanJson = "";
    public String gstJson = "";
    /**
     * Kept off the Parcel; setGtsInfo keeps it non-null.
     */
    private GtsInfo gtsInfo = new GtsInfo();
    public boolean bypass;
    public boolean proxyApps;
    public String directApps = "";
    public String individual = "";
    /**
     * Like the other string defaults, replaced by whatever was parceled, which may be null.
     */
    public String route = Constants.Route.ALL;
    public String route_path = "";
    public boolean isRemoteDns;
    public boolean isSupportApp = true;
    public boolean isKillSwitch;
    public boolean killSwitchStopVpn;
    public boolean isUseGo;
    public boolean isEnableLog;
    public boolean udpdns;
    public boolean isBypassSelf;
    public boolean ipv6;

    public SsConfig(String name, String host, String password, String method, int port) {
        this.name = name;
        this.host = host;
        this.password = password;
        this.method = method;
        this.remotePort = port;
    }

    public boolean isGts() {
        // TextUtils.isEmpty is true for null as well as "", so either means no GTS.
        return !TextUtils.isEmpty(gstJson);
    }

    public boolean isTrojan() {
        // Case-insensitive, so "trojan" also matches; a null proto gives false.
        return "TROJAN".equalsIgnoreCase(proto);
    }

    /** The Go library runs the proxy: SSW, or SS in Go. */
    public boolean isWebSocket() {
        // Example: proto "SSW" with gstJson set is GTS, so this returns false; proto "" with
        // isUseGo true returns true.
        return !isGts() && !isTrojan() && ("SSW".equalsIgnoreCase(proto) || isUseGo);
    }

    /** Plain Shadowsocks through ss-local. */
    public boolean isSsProto() {
        // True only when the three checks above are all false, so exactly one path is ever chosen.
        return !isGts() && !isTrojan() && !isWebSocket();
    }

    public boolean isIpv6() {
        return ipv6;
    }

    public boolean isUseGo() {
        return isUseGo;
    }

    public boolean isEnableLog() {
        return isEnableLog;
    }

    public boolean isUdpdns() {
        return udpdns;
    }

    public int getLocalPort() {
        return localPort;
    }

    public GtsInfo getGtsInfo() {
        return gtsInfo;
    }

    public void setGtsInfo(GtsInfo gtsInfo) {
        // A null argument becomes a new GtsInfo, so getGtsInfo never returns null.
        this.gtsInfo = gtsInfo == null ? new GtsInfo() : gtsInfo;
    }

    @Override
    public String toString() {
        // Leaves out the password, username, URL and JSON fields, so the result can go to logs.
        return "SsConfig{name=" + name + ", host=" + host + ", remotePort=" + remotePort + ", localPort=" + localPort
                + ", method=" + method + ", proto=" + proto + ", gts=" + isGts() + ", useGo=" + isUseGo
                + ", route=" + route + ", route_path=" + route_path + ", udpdns=" + udpdns + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reads in the Parcel constructor.
        for (String s : new String[]{name, host, password, method, url, username, proto, trojanJson, gstJson,
                directApps, individual, route, route_path}) {
            dest.writeString(s);
        }
        for (int i : new int[]{remotePort, localPort, sswTimeout}) {
            dest.writeInt(i);
        }
        for (boolean b : new boolean[]{isEnableMpx, bypass, proxyApps, isRemoteDns, isSupportApp, isKillSwitch,
                killSwitchStopVpn, isUseGo, isEnableLog, udpdns, isBypassSelf, ipv6}) {
            // Each boolean goes as 1 or 0 and is read back with != 0.
            dest.writeInt(b ? 1 : 0);
        }
    }

    protected SsConfig(Parcel in) {
        // readString returns null for a null that was written, so fields can be null here despite
        // their "" defaults.
        name = in.readString();
        host = in.readString();
        password = in.readString();
        method = in.readString();
        url = in.readString();
        username = in.readString();
        proto = in.readString();
        trojanJson = in.readString();
        gstJson = in.readString();
        directApps = in.readString();
        individual = in.readString();
        route = in.readString();
        route_path = in.readString();
        remotePort = in.readInt();
        localPort = in.readInt();
        sswTimeout = in.readInt();
        isEnableMpx = in.readInt() != 0;
        bypass = in.readInt() != 0;
        proxyApps = in.readInt() != 0;
        isRemoteDns = in.readInt() != 0;
        isSupportApp = in.readInt() != 0;
        isKillSwitch = in.readInt() != 0;
        killSwitchStopVpn = in.readInt() != 0;
        isUseGo = in.readInt() != 0;
        isEnableLog = in.readInt() != 0;
        udpdns = in.readInt() != 0;
        isBypassSelf = in.readInt() != 0;
        ipv6 = in.readInt() != 0;
    }

    public static final Creator<SsConfig> CREATOR = new Creator<SsConfig>() {
        @Override
        public SsConfig createFromParcel(Parcel in) {
            return new SsConfig(in);
        }

        @Override
        public SsConfig[] newArray(int size) {
            return new SsConfig[size];
        }
    };
}
