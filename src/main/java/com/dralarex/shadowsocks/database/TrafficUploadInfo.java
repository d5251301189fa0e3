/*
 * Holds ten String fields, each "" by default, with a getter and setter apiece, and parcels them
 * as ten strings in declaration order. The Parcel constructor reads them back in that same order,
 * so a field added to one side must be added to the other at the same position.
 */
package com.dralarex.shadowsocks.database;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One session's traffic record (speeds in kbps, totals, times in seconds), saved as JSON and sent
 * to the client through the AIDL callback.
 */
public class TrafficUploadInfo implements Parcelable {
    /**
     * Every value, numbers and times included, is kept as a string; nothing here parses or checks
     * it.
     */
    private String serverIP = "";
    private String topUpload = "";
    private String medianUpload = "";
    private String topDownload = "";
    private String medianDownload = "";
    private String uploadTotal = "";
    private String downloadTotal = "";
    private String logTime = "";
    private String duration = "";
    private String connectMode = "";

    /**
     * Leaves every field "", so a new record parcels as ten empty strings.
     */
    public TrafficUploadInfo() {
    }

    public String getServerIP() {
        return serverIP;
    }

    public void setServerIP(String serverIP) {
        // Setters store the value as given, null included; a null is parceled and read back as
        // null.
        this.serverIP = serverIP;
    }

    public String getTopUpload() {
        return topUpload;
    }

    public void setTopUpload(String topUpload) {
        this.topUpload = topUpload;
    }

    public String getMedianUpload() {
        return medianUpload;
    }

    public void setMedianUpload(String medianUpload) {
        this.medianUpload = medianUpload;
    }

    public String getTopDownload() {
        return topDownload;
    }

    public void setTopDownload(String topDownload) {
        this.topDownload = topDownload;
    }

    public String getMedianDownload() {
        return medianDownload;
    }

    public void setMedianDownload(String medianDownload) {
        this.medianDownload = medianDownload;
    }

    public String getUploadTotal() {
        return uploadTotal;
    }

    public void setUploadTotal(String uploadTotal) {
        this.uploadTotal = uploadTotal;
    }

    public String getDownloadTotal() {
        return downloadTotal;
    }

    public void setDownloadTotal(String downloadTotal) {
        this.downloadTotal = downloadTotal;
    }

    public String getLogTime() {
        return logTime;
    }

    public void setLogTime(String logTime) {
        this.logTime = logTime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getConnectMode() {
        return connectMode;
    }

    public void setConnectMode(String connectMode) {
        this.connectMode = connectMode;
    }

    /**
     * Lists all ten fields in declaration order, for logs.
     */
    @Override
    public String toString() {
        return "TrafficUploadInfo{" + "serverIP=" + serverIP + ", " + "topUpload=" + topUpload + ", " + "medianUpload=" + medianUpload + ", " + "topDownload=" + topDownload + ", " + "medianDownload=" + medianDownload + ", " + "uploadTotal=" + uploadTotal + ", " + "downloadTotal=" + downloadTotal + ", " + "logTime=" + logTime + ", " + "duration=" + duration + ", " + "connectMode=" + connectMode + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array fixes the write order; it must match the reads below.
        for (String s : new String[]{serverIP, topUpload, medianUpload, topDownload, medianDownload, uploadTotal, downloadTotal, logTime, duration, connectMode}) {
            dest.writeString(s);
        }
    }

    /**
     * A null written by writeString comes back null here, replacing the "" default.
     */
    protected TrafficUploadInfo(Parcel in) {
        serverIP = in.readString();
        topUpload = in.readString();
        medianUpload = in.readString();
        topDownload = in.readString();
        medianDownload = in.readString();
        uploadTotal = in.readString();
        downloadTotal = in.readString();
        logTime = in.readString();
        duration = in.readString();
        connectMode = in.readString();
    }

    /**
     * Lets AIDL rebuild the record from a Parcel on the client's side.
     */
    public static final Creator<TrafficUploadInfo> CREATOR = new Creator<TrafficUploadInfo>() {
        @Override
        public TrafficUploadInfo createFromParcel(Parcel in) {
            return new TrafficUploadInfo(in);
        }

        @Override
        public TrafficUploadInfo[] newArray(int size) {
            return new TrafficUploadInfo[size];
        }
    };
}
