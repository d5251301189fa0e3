/*
 * Periodically checks whether the network can be reached through the tunnel's local SOCKS proxy or
 * directly, records each round in LiveCollect, and stops the VPN when the kill switch applies.
 * Rounds run on the main looper and send a GET to every URL. OkHttp threads report into a
 * LiveResult and then call the synchronized resultGet.
 */
package com.dralarex.shadowsocks.netlive;

import android.os.Handler;
import android.os.Looper;

import com.tordevio.core.log.LogUtils;
import com.dralarex.shadowsocks.BaseService;
import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.database.VpnLiveInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FobLive {

    public BaseService mService;

    /**
     * Both results are sized by mUrls, and mSsConfig must be set before initOkHttp because
     * initOkHttp reads its local port.
     */
    public FobLive(BaseService service, SsConfig ssConfig) {
        this.mSsConfig = ssConfig;
        this.mService = service;
        mLocalResult = new LiveResult("LocalResult", mUrls.length, false);
        mSockResult = new LiveResult("SockResult", mUrls.length, true);
        initOkHttp();
    }

    public OkHttpClient mLocalHttpClient;
    public OkHttpClient mSockHttpClient;
    public int MAX_FAIL_TIMES = 10;
    public String[] mUrls = new String[]{
            "https://www.google.com",
            "https://www.qualcomm.com",
            "https://www.cloudflare.com",
    };
    public Handler mHandler = new Handler(Looper.getMainLooper());
    public LiveResult mLocalResult;
    public LiveResult mSockResult;
    public SsConfig mSsConfig;
    /**
     * Counts rounds in which the tunnel is down but the direct network is up; it is cleared when
     * the tunnel succeeds, when the kill switch is off, or when stopCheck runs.
     */
    private int mFailTimes;

    private void initOkHttp() {

        // Ten-second connect, read and whole-call limits turn a stalled probe into a failure
        // instead of holding a round open.
        if (mLocalHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(10, TimeUnit.SECONDS);
            builder.readTimeout(10, TimeUnit.SECONDS);
            builder.callTimeout(10, TimeUnit.SECONDS);
            builder.cache(null);
            mLocalHttpClient = builder.build();
        }

        // Routes the checks through the local SOCKS proxy of the tunnel
        if (mSockHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(10, TimeUnit.SECONDS);
            builder.readTimeout(10, TimeUnit.SECONDS);
            builder.callTimeout(10, TimeUnit.SECONDS);
            builder.cache(null);
            builder.proxy(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", mSsConfig.getLocalPort())));
            mSockHttpClient = builder.build();
        }
    }

    /**
     * GTS configs probe only directly; other modes probe through the SOCKS proxy.
     */
    private void checkConnect() {

        resetResult();

        if (mSsConfig.isGts()) {
            checkLocalConnect();
        } else {
            checkSockConnect();
        }
    }

    private void cancelOkHttp(OkHttpClient client) {
        client.dispatcher().cancelAll();
    }

    /**
     * Cancels any still-pending calls from the previous round, then clears both results, including
     * mStart.
     */
    private void resetResult() {
        cancelOkHttp(mLocalHttpClient);
        cancelOkHttp(mSockHttpClient);
        mLocalResult.reset();
        mSockResult.reset();
    }

    private void checkLocalConnect() {
        for (String url : mUrls) {
            Request request = getRequest(url);
            mLocalHttpClient.newCall(request).enqueue(new LiveCallback(this, mLocalResult));
        }
    }

    private void checkSockConnect() {
        for (String url : mUrls) {
            Request request = getRequest(url);
            mSockHttpClient.newCall(request).enqueue(new LiveCallback(this, mSockResult));
        }
    }

    private Request getRequest(String url) {
        return new Request.Builder()
                .url(url)
                .addHeader("Connection", "close")
                .get()
                .build();
    }

    /**
     * Example, non-GTS: the third tunnel callback ends mSockResult and records it. If all three
     * failed and killSwitchStopVpn is set, the direct probes start. Their callbacks skip
     * recording, but once the direct set ends with a success they add one to mFailTimes.
     */
    synchronized public void resultGet(boolean isSock) {

        // Waits until the tunnel set has ended or, in GTS mode, until the direct set has.
        if (!mSockResult.isEnd() && !(mSsConfig.isGts() && mLocalResult.isEnd())) {
            return;
        }

        if (mSsConfig.isGts()) {
            LiveCollect.get().checkResult(mLocalResult);
        } else {
            if (isSock) {
                LiveCollect.get().checkResult(mSockResult);
            }
        }

        if (!mSockResult.mIsSuccess && mSsConfig.killSwitchStopVpn) {
            if (!mLocalResult.mStart) {
                LogUtils.w("checkLocalConnect");
                checkLocalConnect();
                // Marking the set as started sends later callbacks to the counting branch instead
                // of enqueuing again.
                mLocalResult.start();
            } else {
                // The direct network works while the tunnel does not
                if (mLocalResult.isEnd() && mLocalResult.mIsSuccess) {
                    mFailTimes += 1;
                    if (mFailTimes >= MAX_FAIL_TIMES) {
                        LogUtils.w("check Kill Switch !!!!!!!!!! to disconnect Vpn");
                        // The kill-switch event is saved to the record before the VPN is stopped.
                        if (mService != null) {
                            LiveCollect.get().killSwitchExit();
                            mService.vpnStop();
                        }
                    }
                }
            }
        } else {
            mFailTimes = 0;
        }
    }

    /**
     * One round runs after five seconds; a repeating round starts at sixty seconds and re-posts
     * itself every minute. initLiveCheck comes first so that rounds have a record to write to.
     */
    public void startCheck() {

        LiveCollect.get().initLiveCheck(mSsConfig);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkConnect();
            }
        }, 5 * 1000);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkConnect();
                mHandler.postDelayed(this, 1 * 60 * 1000);
            }
        }, 1 * 60 * 1000);
    }

    public void stopCheck() {

        // Removing every pending runnable ends the repeating schedule.
        mHandler.removeCallbacksAndMessages(null);
        resetResult();

        mFailTimes = 0;

        // Saves and drops the record, so later results are ignored.
        LiveCollect.get().disConnect();
    }

    public VpnLiveInfo getLastLiveInfo() {
        return LiveCollect.get().getLiveInfoToUpload();
    }

    /**
     * Ties one probe call to the result set it counts toward; mIsSock tells resultGet which set
     * reported.
     */
    static public class LiveCallback implements Callback {

        public LiveResult result;
        public FobLive fobLive;

        public LiveCallback(FobLive fobLive, LiveResult result) {
            this.fobLive = fobLive;
            this.result = result;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            result.fail();
            fobLive.resultGet(result.mIsSock);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Any response counts as reachable whatever its status, and the body is closed because
            // only reachability matters.
            response.close();
            result.success();
            fobLive.resultGet(result.mIsSock);
        }
    }
}
