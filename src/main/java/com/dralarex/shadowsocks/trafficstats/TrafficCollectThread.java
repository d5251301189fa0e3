/*
 * Samples cumulative upload and download byte totals every 30 s on its own HandlerThread and turns
 * each window's growth into a bytes-per-second speed, keeping the ten highest speeds per
 * direction. Every 60 s of connected time it tries to store a JSON summary in shared preferences
 * under BANDWIDTH_KEY: peak and median speed, totals in MiB, duration, server and mode.
 * setConnect(true) blanks the stored record and schedules the first tick, run reschedules itself
 * while connected, and setConnect(false) saves once more and clears the buffers. Those three
 * methods and updateTrafficStats are synchronized on the instance, so ticks, totals and session
 * changes never interleave.
 */
package com.dralarex.shadowsocks.trafficstats;

import android.os.Handler;
import android.os.HandlerThread;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.GsonUtils;
import com.tordevio.core.util.ListUtils;
import com.tordevio.core.util.ServerTimeUtils;
import com.tordevio.core.util.SharePreferenceUtils;
import com.dralarex.shadowsocks.FobSs;
import com.dralarex.shadowsocks.database.TrafficUploadInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 收集网络流量
 */
public class TrafficCollectThread implements Runnable {

    public static final String BANDWIDTH_KEY = "bandwidth_key";
    /**
     * 时间间隔，30s
     */
    private static final int TIMESPACE = 30;
    /*存储上传网速列表*/
    private List<Long> txSpeedList = new ArrayList<>();
    /*存储下载网速列表*/
    private List<Long> rxSpeedList = new ArrayList<>();
    private long rxSpeed = 0L;
    private long txSpeed = 0L;
    /*时长，单位秒*/
    private long duration = 0;
    private boolean isConnect = false;
    /*当前上传总流量*/
    private long curTxTotal = 0;
    /*上一次上传总流量*/
    private long lstTxTotal = 0;
    /*当前下载总流量*/
    private long curRxTotal = 0;
    /*上一次下载总流量*/
    private long lstRxTotal = 0;

    private String mServerIp;
    private String mConnectMode;

    private HandlerThread mHandlerThread;
    private Handler mHandler;

    /**
     * Ticks run on this dedicated looper thread, not on the caller's thread.
     */
    public TrafficCollectThread() {
        mHandlerThread = new HandlerThread("TrafficCollect");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * 去掉列表中最小的网速（列表最大长度为10）
     */
    private void addNetSpeed(Long rxSpeed, Long txSpeed) {
        // Both lists grow together until they hold ten; after that each list is updated on its
        // own. A new speed replaces the smallest (index 0) only if it is larger, and the list is
        // then re-sorted, so each list holds its highest speeds in ascending order and the last
        // entry is the peak. Example: [1..10] plus 5 becomes [2,3,4,5,5,6,...,10].
        if (10 > rxSpeedList.size()) {
            rxSpeedList.add(rxSpeed);
            txSpeedList.add(txSpeed);
            if (1 < rxSpeedList.size()) {   // 如果元素个数大于1
                Collections.sort(rxSpeedList);
                Collections.sort(txSpeedList);
            }
        } else {
            if (rxSpeedList.get(0) < rxSpeed) {
                rxSpeedList.remove(0);
                rxSpeedList.add(rxSpeed);
                Collections.sort(rxSpeedList);
            }
            if (txSpeedList.get(0) < txSpeed) {
                txSpeedList.remove(0);
                txSpeedList.add(txSpeed);
                Collections.sort(txSpeedList);
            }
        }
    }

    private String byteTransToKbps(long rxTraffic) {
        // Divides before multiplying, so 1500 B/s gives "8" and anything under 1024 B/s gives "0".
        return String.valueOf((rxTraffic / 1024) * 8);
    }

    private void clear() {
        rxSpeedList.clear();
        txSpeedList.clear();
        curRxTotal = 0;
        curTxTotal = 0;
        lstRxTotal = 0;
        lstTxTotal = 0;
        duration = 0;
    }

    /**
     * 处理网速数据
     */
    private void dealTrafficStatsData() {
        //计算出每30s时间内的网速
        txSpeed = (curTxTotal - lstTxTotal) / TIMESPACE;
        // Integer division: a 3,000,000-byte delta over 30 s gives 100000 B/s.
        rxSpeed = (curRxTotal - lstRxTotal) / TIMESPACE;
        addNetSpeed(rxSpeed, txSpeed);
        // These totals become the baseline for the next window and also serve as the session
        // totals in saveTrafficStatsInfo.
        lstTxTotal = curTxTotal;
        lstRxTotal = curRxTotal;
    }

    /**
     * 取得中位数
     */
    private long getMedianNum(List<Long> speedList) {
        if (ListUtils.isEmpty(speedList)) {
            return 0L;
        }
        if (speedList.size() < 10) {
            Collections.sort(speedList);
        }
        long medianNum;
        // This is the median of the retained top speeds, not of every sample. Size 5 takes index
        // 2; size 4 averages indexes 1 and 2 with integer division, so 3 and 4 give 3.
        if (speedList.size() % 2 == 1) {
            medianNum = speedList.get((speedList.size() - 1) / 2);
        } else {
            medianNum = (speedList.get(speedList.size() / 2 - 1) + speedList.get(speedList.size() / 2)) / 2;
        }
        return medianNum;
    }


    /**
     * 保存上传流量统计信息
     */
    private void saveTrafficStatsInfo() {
        if (0 == this.rxSpeedList.size() || 0 == this.txSpeedList.size()) {
            return;
        }
        // Skips the save when traffic has been counted but the highest upload speed is still 0;
        // for example, 20 bytes in 30 s divides down to 0 B/s.
        if (lstTxTotal != 0 && this.txSpeedList.get(this.txSpeedList.size() - 1) == 0) {
            return;
        }
        if (lstRxTotal != 0 && this.rxSpeedList.get(this.rxSpeedList.size() - 1) == 0) {
            return;
        }

        TrafficUploadInfo info = new TrafficUploadInfo();
        info.setServerIP(mServerIp);
        info.setTopUpload(byteTransToKbps(this.txSpeedList.get(this.txSpeedList.size() - 1)));
        info.setMedianUpload(byteTransToKbps(getMedianNum(this.txSpeedList)));
        info.setTopDownload(byteTransToKbps(this.rxSpeedList.get(this.rxSpeedList.size() - 1)));
        info.setMedianDownload(byteTransToKbps(getMedianNum(this.rxSpeedList)));
        /* 这里存储单位是MiB */
        info.setUploadTotal(getNetFileSize(lstTxTotal));
        info.setDownloadTotal(getNetFileSize(lstRxTotal));
        info.setLogTime(String.valueOf(ServerTimeUtils.getServerTime() / 1000));
        info.setDuration(String.valueOf(duration));
        info.setConnectMode(mConnectMode);
        LogUtils.i("saveTrafficStatsInfo => " + info.toString());
        SharePreferenceUtils.put(FobSs.sContext, BANDWIDTH_KEY, GsonUtils.toJson(info));
    }

    public String getNetFileSize(long netByte) {
        // Example: 5,000,000 bytes is 4.768… MiB, kept as a float and rounded half up to "4.77".
        return String.valueOf(new BigDecimal((float) (netByte / (1024 * 1024.0))).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
    }

    public TrafficUploadInfo getUploadInfo() {
        String trafficUpload = (String) SharePreferenceUtils.get(FobSs.sContext, BANDWIDTH_KEY, "");
        LogUtils.i("trafficUpload = " + trafficUpload);
        return GsonUtils.fromJson(trafficUpload, TrafficUploadInfo.class);
    }


    @Override
    public synchronized void run() {
        LogUtils.i("TrafficCollectThread run isConnect = " + isConnect);
        if (!isConnect) {
            return;
        }
        dealTrafficStatsData();
        duration += TIMESPACE;   // 时长

        /*每一分钟保存一次*/
        if (duration >= 60 && duration % 60 == 0) {
            if (isConnect) {
                saveTrafficStatsInfo();
            }
        }
        // Reposts itself; the chain ends once a tick finds isConnect false.
        mHandler.postDelayed(this, TIMESPACE * 1000);
    }

    public synchronized void setConnect(boolean isConnect, String server, String connectMode) {
        this.isConnect = isConnect;
        if (!isConnect) {
            // Final save, then the buffers are cleared for the next session, also when nothing was
            // saved.
            saveTrafficStatsInfo();
            clear(); // 仅在关闭VPN时清空TrafficCollect内缓存
        } else {
            mServerIp = server;
            mConnectMode = connectMode;
            // Drops the previous session's record so getUploadInfo never returns it during the new
            // one. The first tick fires 30 s later; a tick still pending from the last session is
            // dropped, so only one chain runs.
            SharePreferenceUtils.put(FobSs.sContext, BANDWIDTH_KEY, "");
            // 启动
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, TIMESPACE * 1000);
        }
    }

    public synchronized void updateTrafficStats(long txTotal, long rxTotal) {
        // Keeps the totals monotonic: a value not above the stored one is ignored, so 500 then 400
        // leaves 500 until clear() zeroes it.
        if (curTxTotal != txTotal && txTotal > curTxTotal) {
            curTxTotal = txTotal;
        }
        if (curRxTotal != rxTotal && rxTotal > curRxTotal) {
            curRxTotal = rxTotal;
        }
    }

}
