/*
 * Runs the VPN side of a proxy connection: startRunner stores an SsConfig, buildVpn turns it into
 * a TUN interface held in conn, and then either a worker thread hands that descriptor to the
 * native GTS engine, or SsOperator starts the SS proxy and tun2socks, after which the descriptor
 * goes to System.sendfd and ShadowsocksVpnThread runs. On success the service reports CONNECTED
 * and starts the reward countdown, the speed notification and, in some modes, the FobLive drop
 * check. stopRunner undoes these steps: it clears isGtsRunning, stops the thread and the checks,
 * closes conn, kills the proxy process and stops the shared FobSs managers. config and conn are
 * shared by every step, so startRunner must set config before buildVpn or startVpn runs.
 */
package com.dralarex.shadowsocks;

import CalsaNo.CalsaNo;
import CalsaNo.PacketFlow;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.GsonUtils;
import com.tordevio.core.util.NetworkUtils;
import com.tordevio.ss.R;
import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.database.TrafficUploadInfo;
import com.dralarex.shadowsocks.database.VpnLiveInfo;
import com.dralarex.shadowsocks.gts.CommonMethods;
import com.dralarex.shadowsocks.gts.GtsInfo;
import com.dralarex.shadowsocks.gts.IPHeader;
import com.dralarex.shadowsocks.log.CommonLog;
import com.dralarex.shadowsocks.netlive.FobLive;
import com.dralarex.shadowsocks.operator.SsOperator;
import com.dralarex.shadowsocks.trafficstats.FobTraffic;
import com.dralarex.shadowsocks.utils.SsUtils;

import java.io.IOException;
import java.util.Locale;

/**
 * changeState, changeProcess, handler, binder and updateLiveInfo are used here but not declared in
 * this class, so they are inherited.
 */
public class ShadowsocksVpnService extends BaseService {

    public static final int defaultLocalPort = 1080;
    private static final int SHADOWSOCKS_STATUS = 10001;
    private static final String TAG = ShadowsocksVpnService.class.getSimpleName();
    /**
     * Static offset added to config.localPort in startRunner and shared by all instances;
     * alterPort() keeps it within 0..10.
     */
    private static int alterPort = 0;
    /**
     * TUN descriptor returned by builder.establish(); null means no interface exists. stopRunner
     * closes and clears it, and startGts reads its fd, so it must be set before the GTS thread
     * starts.
     */
    public ParcelFileDescriptor conn = null;
    private ShadowsocksVpnThread vpnThread;
    private SsConfig config = null;
    private FobLive mFobLive;
    /**
     * Volatile because startGts sets it on the worker thread, while the delayed CONNECTED task,
     * canReconn and stopRunner read or clear it from other threads.
     */
    private volatile boolean isGtsRunning;
    /**
     * Reset to 0 by each startGts and raised each time canReconn is asked over TCP while the
     * network is up.
     */
    private int gtsRetryTimes;
    /**
     * Set in startRunner; sendConnectLog measures the session length from it.
     */
    private long startConnectTime = 0;


    /**
     * Counts 1, 2, ... 10, and the call after 10 wraps the value back to 0, so the port offset
     * never exceeds 10.
     */
    public static void alterPort() {
        alterPort++;
        if (alterPort > 10) {
            alterPort = 0;
        }
    }

    /**
     * Builds the TUN interface into conn, or reports ERROR and leaves conn null. When per-app
     * filtering causes a SecurityException or the cross-user permission message, it turns
     * filtering off and calls itself again. That retry can happen only once, because isSupportApp
     * is false on the second pass.
     */
    private void buildVpn() {
        String localIpGts = null;
        Builder builder = new Builder();
        if (config.isGts()) {
            localIpGts = config.getGtsInfo().getNet();
            if (!TextUtils.isEmpty(localIpGts)) {
                String[] localNet = localIpGts.split("/");
                if (localNet.length == 2) {
                    localIpGts = localNet[0];
                    LogUtils.i("add addAddress localNet[0] = " + localNet[0]);
                } else {
                    LogUtils.i("add addAddress localIP = " + localIpGts);
                }
            } else {
                // An empty GTS net falls back to the PRIVATE_VLAN pattern with 1 filled in, the
                // same address used when GTS is off.
                localIpGts = String.format(Locale.ENGLISH, Constants.Default.PRIVATE_VLAN, "1");
                LogUtils.w(" localIP is null");
            }
        } else {
            localIpGts = String.format(Locale.ENGLISH, Constants.Default.PRIVATE_VLAN, "1");
        }
        // An MTU of 0 in GtsInfo falls back to Constants.Default.VPN_MTU.
        builder.setSession(config.name)
                .setMtu(config.getGtsInfo().getMtuInt() == 0 ? Constants.Default.VPN_MTU : config.getGtsInfo().getMtuInt())
                .addAddress(localIpGts, 24);

        //如果是WebSocket代理，或不开启远程DNS， 则不需要通知远程更改路由表DNS设置.
        if (!config.isWebSocket() && config.isRemoteDns) {
            // The three resolvers are set only when remote DNS is on and the proxy is not
            // WebSocket. The matching /32 routes further down send their traffic through the
            // tunnel.
            builder.addDnsServer("8.8.8.8");
            builder.addDnsServer("208.67.222.222");
            builder.addDnsServer("1.1.1.1");
        }

        if (config.isIpv6()) {
            LogUtils.i("add ipv6 !!!!!");
            // IPv6 gets an address from PRIVATE_VLAN6 with a /126 prefix and the default route
            // ::/0, so all IPv6 traffic enters the tunnel.
            builder.addAddress(String.format(Locale.ENGLISH, Constants.Default.PRIVATE_VLAN6, "1"), 126);
            builder.addRoute("::", 0);
        }
        boolean isSupportApp = config.isSupportApp;
        LogUtils.i("isSupportApp ==> " + isSupportApp);
        // Per-app rules need Lollipop or later and isSupportApp. Otherwise no app filter is set
        // and only the routes decide what enters the tunnel.
        if (SsUtils.isLollipopOrAbove() && isSupportApp) {

            // ignore the apps we don't want
            String[] directArray = TextUtils.isEmpty(config.directApps) ? new String[0] : config.directApps.split(",");
            // Becomes true once any app is allowed. VpnService.Builder rejects mixing allowed and
            // disallowed apps, so the direct-app loop below runs only while this stays false.
            boolean proxyAppBuilderSussess = false;

            // The individual list is used only when route is not ALL and proxyApps is set. bypass
            // turns it from an allow list into a deny list.
            if (!Constants.Route.ALL.equals(config.route) && config.proxyApps) {
                String[] array = config.individual.split(",");
                for (String appName : array) {
                    // An unknown package throws NameNotFoundException, and mixing allow and deny
                    // calls throws UnsupportedOperationException. Both only skip the current
                    // entry.
                    try {
                        LogUtils.i("bypass... " + config.bypass);
                        if (!config.bypass) {
                            if (!TextUtils.isEmpty(appName)) {
                                // In allow mode, packages that appear in directApps (matched
                                // case-insensitively) and this app itself are not added, so they
                                // stay outside the tunnel. Empty entries from stray commas are
                                // skipped too.
                                if (isNotInArrays(directArray, appName) && !appName.equals(getPackageName())) {
                                    builder.addAllowedApplication(appName);
                                    proxyAppBuilderSussess = true;
                                    LogUtils.i("addAllowedApplication... " + appName);
                                }
                            }

                        } else {
                            builder.addDisallowedApplication(appName);
                            LogUtils.i("addDisallowedApplication... " + appName);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        LogUtils.e("Invalid package name" + e);
                    } catch (UnsupportedOperationException e) {
                        LogUtils.e("UnsupportedOperationException");
                    }
                }
            }

            // Reached in deny mode, when the individual list was not used, or when every candidate
            // was filtered out.
            if (!proxyAppBuilderSussess) {
                // The try sits inside the loop, so an unknown package skips only that entry and
                // the remaining direct apps are still disallowed.
                for (String appName : directArray) {
                    try {
                        LogUtils.i("addDisallowedApplication name = " + appName);
                        builder.addDisallowedApplication(appName);
                    } catch (PackageManager.NameNotFoundException e) {
                        LogUtils.e("Invalid package name" + e);
                    } catch (UnsupportedOperationException e) {
                        LogUtils.e("UnsupportedOperationException");
                    }
                }
            }

        } else {
            LogUtils.w("remove all app  config !!!");
        }

        if (Constants.Route_PATH.ALL.equals(config.route_path)) {
            LogUtils.i("route_path is all add route 0.0.0.0 ~~~~~~~~~~");
            builder.addRoute("0.0.0.0", 0);
        } else if (Constants.Route_PATH.BYPASS.equals(config.route_path)) {
            LogUtils.i("route_path is bypass add route bypass_private_route ~~~~~~~~~~");
            String[] privateRoutes_bypass = getResources().getStringArray(R.array.bypass_private_route);
            for (int i = 0; i < privateRoutes_bypass.length; ++i) {
                String[] cidr_bypass = privateRoutes_bypass[i].split("/");
                builder.addRoute(cidr_bypass[0], Integer.parseInt(cidr_bypass[1]));
            }
        } else { //走老代码的逻辑
            LogUtils.w("route_path is old");
            // In the legacy selection, AI_PROXY and BYPASS_CHN take the default route, and any
            // other route value uses the same bypass_private_route list as BYPASS.
            if (Constants.Route.AI_PROXY.equals(config.route) ||
                    Constants.Route.BYPASS_CHN.equals(config.route)) {
                LogUtils.i("AI proxy route !!!!!!!! 智能应用模式");
                builder.addRoute("0.0.0.0", 0);
            } else {
                LogUtils.i("all route 全局模式");
                String[] privateRoutes = getResources().getStringArray(R.array.bypass_private_route);
                for (int i = 0; i < privateRoutes.length; ++i) {
                    String[] cidr = privateRoutes[i].split("/");
                    builder.addRoute(cidr[0], Integer.parseInt(cidr[1]));
                }
            }
        }

        //如果是WebSocket代理，或不开启远程DNS， 则不需要通知远程更改路由表DNS设置.
        if (!config.isWebSocket() && config.isRemoteDns && !Constants.Route_PATH.ALL.equals(config.route_path)) {
            // These routes are skipped for route_path ALL, whose default route already covers the
            // resolvers. In the other modes, each /32 route sends one resolver's traffic into the
            // tunnel.
            builder.addRoute("8.8.8.8", 32);
            builder.addRoute("208.67.222.222", 32);
            builder.addRoute("1.1.1.1", 32);
        }

        try {
            LogUtils.i("startVpn.builder.establish().. ");
            // establish() returns null when the app is not prepared as a VPN or consent was
            // revoked. That case is reported as ERROR with no retry.
            conn = builder.establish();
            LogUtils.i("startVpn.builder.establish(),conn:" + conn);

            if (conn == null) {
                LogUtils.i("error:builder.establish() get null?");
                changeProcess("error:builder.establish() get null?");
                changeState(Constants.State.ERROR);
            }
        } catch (Exception e) {
            LogUtils.e("error:builder.establish() get  " + e.getMessage());
            // String.valueOf guards against a null message. NOT_SUPPORT_APP is reported first,
            // then filtering is switched off and an AI_PROXY route is changed to BYPASS_CHN before
            // the rebuild.
            if (isSupportApp && (e instanceof SecurityException || String.valueOf(e.getMessage()).contains("android.permission.INTERACT_ACROSS_USERS"))) {
                changeState(Constants.State.NOT_SUPPORT_APP);
                this.config.isSupportApp = Boolean.FALSE;
                if (Constants.Route.AI_PROXY.equals(this.config.route)) {
                    this.config.route = Constants.Route.BYPASS_CHN;
                    LogUtils.i("switch route ai to bypass_chn");
                }
                buildVpn();
                LogUtils.i("buildVpn Again");
            } else {
                LogUtils.i("exception happen and stop");

                // Any other exception ends the attempt: the speed updates stop, the notification
                // is cancelled and conn is cleared, so startVpn sees null and stops the runner.
                changeProcess("error: ShadowsocksVpnService vpn establish but fail: " + e.getMessage());
                changeState(Constants.State.ERROR, e.getMessage());
                stopNetworkSpeed();
                showNotification(Constants.State.STOPPED);
                conn = null;
            }
        }
    }

    /**
     * Serializes GtsInfo to JSON and runs startGts on a new thread, so startRunner returns without
     * waiting on the native start.
     */
    private void gstConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GtsInfo gtsInfo = config.getGtsInfo();
                String jsonGtsInfo = GsonUtils.toJson(gtsInfo);
                LogUtils.i("jsonGtsInfo => " + jsonGtsInfo);
                // getBytes() uses the platform default charset, which is UTF-8 on Android.
                startGts(jsonGtsInfo.getBytes(), gtsInfo.getProto());

            }
        }).start();
    }

    /**
     * Restores the stored first reward time, then registers a countdown listener under the key
     * common_reward_count_down. stopRunner and the failure path in startRunner remove it by that
     * same key, so the key strings must stay equal.
     */
    private synchronized void initRewardAdTimeAndCountDown() {
        //init local commonReward cache
        FobSs.backgroundAdRewardManager.updateLocalRewardTime(FobSs.appPref.getFirstLocalRewardTime());

        FobSs.localRewardCountDownManager.addListener("common_reward_count_down", (timestamp, completion) -> {
            FobSs.ssNotification.checkAndShowMsgNotification();

            // Once the remaining time reaches 0 or below, the session is logged as time_auto and
            // stopped with isTimeUpTag true, which keeps stopRunner from also logging a click.
            if (timestamp <= 0) {
                FobSs.commonLog.logEvent("disconnect_auto", null);
                sendConnectLog("time_auto");
                stopRunner(true, true);

            }
            return null;
        });
        FobSs.localRewardCountDownManager.start();

        FobSs.ovTrafficCollectManager.start();

    }

    /**
     * Returns true if name is not in the array (case-insensitive).
     */
    private boolean isNotInArrays(String[] directArray, String name) {
        // A null array counts as empty, so the result is true. For example, ["com.a", "Com.B"]
        // with "com.b" returns false.
        if (directArray != null) {
            for (String s : directArray) {
                if (s.equalsIgnoreCase(name)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Works only when logging is enabled. It uploads any pending TrafficUploadInfo and passes it
     * to updateTrafficRate, then starts counting for this config. stopRunner pairs this with
     * FobTraffic.disconnect().
     */
    private void processTraffic(SsConfig config) {
        if (this.config.isEnableLog()) {

            TrafficUploadInfo trafficInfo = FobTraffic.get().getUploadInfo();
            if (trafficInfo != null) {
                FobSs.connectLogManager.setTraffic(trafficInfo).upload();
                updateTrafficRate(trafficInfo);
            }

            FobTraffic.get().connect(config);

        }

    }

    @Override
    public Context getContext() {
        // Returns the base context rather than the service itself. showNotification(int, String)
        // uses it as a null check and to build its intent.
        return this.getBaseContext();
    }

    /**
     * The duration is whole seconds since startConnectTime divided by 60. For example, 150500 ms
     * gives 150 s and then 2.5 minutes; the long division drops the leftover 500 ms. The country
     * parameter carries the default locale's language tag, or an empty string before Lollipop.
     */
    private void sendConnectLog(String evt) {
        FobSs.commonLog.logEvent(evt, (builder) -> {
            long tmp = (java.lang.System.currentTimeMillis() - startConnectTime) / 1000;
            double durationTime = tmp / 60.0;

            builder.param(CommonLog.PARAM_CONNECT_DURATION_TIME, durationTime);
            builder.param(CommonLog.PARAM_COUNTRY, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? java.util.Locale.getDefault()
                    .toLanguageTag() : "");
            return null;
        });
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * This is the non-GTS path. A -1 from startVpn reaches sendFd, which fails at once, so every
     * failure here ends in ERROR and a false result.
     */
    public boolean handleConnection() {
        try {
            int fd = startVpn();
            LogUtils.i("startVpn return:" + fd);

            if (!sendFd(fd)) {
                changeState(Constants.State.ERROR);
                LogUtils.w("error:!sendFd(fd)..");
                return false;
            }

        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("startVpn handleConnection error: " + e);
            changeState(Constants.State.ERROR);
            return false;
        }

        LogUtils.i("handleConnection config = " + config);

        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.i("onBind");
        String action = intent.getAction();
        // The system binds with SERVICE_INTERFACE and gets VpnService's own binder.
        // Constants.Action.SERVICE gets the inherited binder, and any other action is refused with
        // null.
        if (VpnService.SERVICE_INTERFACE.equals(action)) {
            return super.onBind(intent);
        } else if (Constants.Action.SERVICE.equals(action)) {
            LogUtils.i("getBinder");
            return binder;
        } else {
            return null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * Logs the source and destination of outgoing packets at warn level for protocols 6 (TCP) and
     * 17 (UDP). Other protocols produce no log line.
     */
    public void onIPPacketOutput(String taskId, IPHeader m_IPHeader, int version) {

        switch (m_IPHeader.getProtocol()) {
            case 6:
                LogUtils.w(taskId, "onIPPacketReceived tcp => sourceIp = " + CommonMethods.ipIntToInet4Address(m_IPHeader.getSourceIP())
                        +
                        " | destinationIp = > "
                        +
                        CommonMethods.ipIntToInet4Address(m_IPHeader.getDestinationIP()));
                break;
            case 17:
                LogUtils.w(taskId, "onIPPacketReceived UDP => sourceIp = " + CommonMethods.ipIntToInet4Address(m_IPHeader.getSourceIP())
                        +
                        " | destinationIp = > "
                        +
                        CommonMethods.ipIntToInet4Address(m_IPHeader.getDestinationIP()));
                break;
        }

    }

    /**
     * Logs incoming TCP and UDP packets at debug level in the same format.
     */
    public void onIPPacketReceived(String taskId, IPHeader m_IPHeader, int version) {

        switch (m_IPHeader.getProtocol()) {
            case 6:
                LogUtils.d(taskId, "onIPPacketReceived tcp => sourceIp = " + CommonMethods.ipIntToInet4Address(m_IPHeader.getSourceIP())
                        +
                        " | destinationIp = > "
                        +
                        CommonMethods.ipIntToInet4Address(m_IPHeader.getDestinationIP()));
                break;
            case 17:
                LogUtils.d(taskId, "onIPPacketReceived UDP => sourceIp = " + CommonMethods.ipIntToInet4Address(m_IPHeader.getSourceIP())
                        +
                        " | destinationIp = > "
                        +
                        CommonMethods.ipIntToInet4Address(m_IPHeader.getDestinationIP()));
                break;
        }

    }


    @Override
    public void onRevoke() {
        // The system calls this when VPN consent is revoked or another VPN takes over. isTimeUpTag
        // is false, so stopRunner logs it as a click disconnect.
        LogUtils.i("onRevoke");
        stopRunner(true, false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // prepare returns a non-null Intent while VPN consent is missing. The main activity is
        // opened to ask for it, the runner is stopped, and START_NOT_STICKY keeps the system from
        // restarting the service.
        if (prepare(this) != null) {
            LogUtils.i("onStartCommand 1..");
            // ensure app is launched, and check again
            Intent it = new Intent(this, FobSs.sMainCls);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
            LogUtils.i("ShadowsocksVpnService onStartCommand stopRunner");
            stopRunner(true, false);
            super.onStartCommand(intent, flags, startId);
            return START_NOT_STICKY;
        }
        LogUtils.i("onStartCommand 2..");
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Tries four times (tries 1 to 4), sleeping 1, 2, 3 and then 4 seconds before each attempt, so
     * a full failure takes about 10 s. An interrupted sleep is logged and the attempt still runs.
     * A descriptor of -1 fails without trying.
     */
    public boolean sendFd(int fd) {
        if (fd != -1) {
            LogUtils.i("sendFd:" + fd + "," + Constants.Path.BASE);

            for (int tries = 1; tries < 5; tries++) {
                try {
                    Thread.sleep(1000 * tries);
                } catch (InterruptedException e) {
                    LogUtils.w("InterruptedException => " + e);
                }
                if (System.sendfd(fd, Constants.Path.BASE + "/sock_path") != -1)
                    return true;
            }
        }
        return false;
    }

    @Override
    public void startRunner(SsConfig config) {

        // Set first, so even a start that fails logs its duration from this point.
        startConnectTime = java.lang.System.currentTimeMillis();
        LogUtils.i("startRunner config =>" + config.toString());
        SsOperator.get().init(this, config);

        this.config = config;
        // The result of prepare is only logged here. Missing consent is handled in onStartCommand,
        // and an unprepared VPN shows up as a null conn in buildVpn.
        if (prepare(this) != null) {
            LogUtils.i("startRunner..prepare!= null");
        } else {
            LogUtils.i("startRunner..prepare== null");
        }

        changeState(Constants.State.CONNECTING);

        if (this.config != null) {

            // Kills any proxy process left from before. localPort is then shifted in place by
            // alterPort, so 1080 with an offset of 3 becomes 1083.
            SsOperator.get().killProcess(Constants.State.CONNECTING);
            this.config.localPort += alterPort;
            if (config.isGts()) {
                try {
                    // gstJson is parsed before startVpn because buildVpn reads the address and MTU
                    // from GtsInfo.
                    this.config.setGtsInfo(GsonUtils.fromJson(this.config.gstJson, GtsInfo.class));
                    if (startVpn() == -1) {
                        return;
                    }
                    gstConfig();
                    // Without a TUN device startVpn has already stopped the runner. Otherwise
                    // CONNECTED is posted after 1000 ms, unless the session was stopped by then: a
                    // failure in startGts calls stopRunner on its own.
                    handler.postDelayed(() -> {
                        if (!isGtsRunning) {
                            return;
                        }
                        changeState(Constants.State.CONNECTED);
                        initRewardAdTimeAndCountDown();
                        showNotification(Constants.State.CONNECTED);
                        startNetworkSpeed();

                        //实时监测直连VPN是否掉线功能
                        mFobLive = new FobLive(this, this.config);
                        // The last stored live info is passed to updateLiveInfo before the
                        // periodic check starts.
                        VpnLiveInfo lastInfo = mFobLive.getLastLiveInfo();
                        if (lastInfo != null) {
                            updateLiveInfo(lastInfo);
                        }
                        mFobLive.startCheck();
                    }, 1000);
                } catch (Exception exp) {
                    // Parse errors in gstJson and exceptions from startVpn end here and stop the
                    // service. Errors inside the delayed task are not caught here.
                    LogUtils.w("exp => " + exp);
                    stopRunner(true, false);
                }


            } else {
                if (handleConnection()) {
                    // Traffic counting is started only for the SS protocol.
                    if (this.config.isSsProto()) {
                        //获取流量模块
                        processTraffic(config);
                    }

                    // Create a new ShadowsocksVPNThread to run the main loop
                    vpnThread = new ShadowsocksVpnThread(this);
                    vpnThread.start();
                    changeState(Constants.State.CONNECTED);
                    initRewardAdTimeAndCountDown();
                    showNotification(Constants.State.CONNECTED);
                    startNetworkSpeed();

                    // The drop check runs only when the kill switch is off, on Android N or later,
                    // and while per-app filtering is still on; buildVpn may have turned filtering
                    // off.
                    if (!config.isKillSwitch) {
                        //实时监测直连VPN是否掉线功能
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && this.config.isSupportApp) {
                            mFobLive = new FobLive(this, config);
                            VpnLiveInfo lastInfo = mFobLive.getLastLiveInfo();
                            if (lastInfo != null) {
                                updateLiveInfo(lastInfo);
                            }
                            mFobLive.startCheck();
                        }
                    }

                } else {
                    // Clears the same countdown, speed and notification state that stopRunner
                    // would, because stopRunner runs here only if conn still exists.
                    changeState(Constants.State.STOPPED);
                    FobSs.backgroundAdRewardManager.clearLocalRewardTime();
                    FobSs.localRewardCountDownManager.removeListener("common_reward_count_down");
                    FobSs.localRewardCountDownManager.stop();
                    stopNetworkSpeed();
                    showNotification(Constants.State.STOPPED);
                    LogUtils.i("ShadowsocksVpnService startRunner stopRunner");
                    // Without a TUN device startVpn has already stopped the runner.
                    if (conn != null) {
                        stopRunner(true, false);
                    }

                }
            }
        } else {
            LogUtils.i("ShadowsocksVpnService startRunner config null");
        }
    }

    /**
     * Passes the JSON config and the TUN descriptor to the native engine, so conn must not be null
     * here. isGtsRunning is set first, and canReconn returns it together with network state, so
     * once stopRunner clears it the engine is told not to reconnect.
     */
    private void startGts(byte[] jsonConfig, String proto) {
        LogUtils.i("startGts proto => " + proto);
        gtsRetryTimes = 0;
        isGtsRunning = true;
        try {
            CalsaNo.gtsStartWithFD(jsonConfig,
                    new PacketFlow() {
                        @Override
                        public boolean canReconn() {
                            // A retry is counted only for TCP with the network up, but the answer
                            // itself ignores the protocol.
                            boolean iconnect = NetworkUtils.isNetworkConnected(ShadowsocksVpnService.this);
                            if ("tcp".equalsIgnoreCase(proto) && iconnect) {
                                gtsRetryTimes++;
                                LogUtils.i("reset fd.....");
                            }
                            LogUtils.i("canReconn == > iconnect = " + iconnect + " | isGtsRunning  = " + isGtsRunning);
                            return iconnect && isGtsRunning;
                        }

                        @Override
                        public void outputPacket(byte[] pkt) {

                        }

                        @Override
                        public void updateFD(long fd) {
                            // protect() keeps each socket the engine opens out of the tunnel so
                            // its traffic does not loop back in. The result is only logged.
                            LogUtils.i("updateFD ==> fd " + fd + " isProtect = " + protect((int) fd));
                        }
                    },
                    conn.getFd());
        } catch (Exception e) {

            // A start failure tears the session down, which also makes the delayed CONNECTED task
            // in startRunner return early.
            stopRunner(true, false);
            LogUtils.w("gts Start error ==> " + e);
        }
    }

    /**
     * STOPPED cancels the status notification. Any other state shows it with the stored line name.
     */
    private synchronized void showNotification(int s) {
        if (s == Constants.State.STOPPED) {
            FobSs.ssNotification.cancelStatusNotification();
        } else {
            FobSs.ssNotification.showStatusNotification(FobSs.appPref.getLineName(), 0);
        }

    }

    /**
     * Builds a status notification on channel 1 under id SHADOWSOCKS_STATUS. It returns early if
     * the main activity class, the context or config is missing.
     */
    private synchronized void showNotification(int s, String msg) {

        if (null == FobSs.sMainCls || getContext() == null || config == null)
            return;
        Intent intent = new Intent(getContext(), FobSs.sMainCls);
        intent.putExtra("notice", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // Notification channels exist from Android O on. Creating a channel that already exists
        // only updates its name and description, so repeating this on every call does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "1";
            String description = "Channel1";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(id, description, importance);
            nm.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "1");


        builder.setContentTitle(config.name);
        builder.setOnlyAlertOnce(true);
        builder.setOngoing(true);
        if (null != contentIntent) {
            builder.setContentIntent(contentIntent);
        }
        builder.setSmallIcon(R.drawable.ic_stat);

        if (s == Constants.State.CONNECTED) {
            builder.setContentText(getString(R.string.state_connected));
        }

        if (s == Constants.State.CONNECTING) {
            builder.setContentText(getString(R.string.state_connecting));
        }

        // STOPPED cancels the notification and returns before the close action is added or
        // anything is posted.
        if (s == Constants.State.STOPPED) {
            builder.setContentText(getString(R.string.state_disconnected));
            notificationManager.cancel(SHADOWSOCKS_STATUS);
            return;
        }

        // STOPPING shows the same text as CONNECTING.
        if (s == Constants.State.STOPPING) {
            builder.setContentText(getString(R.string.state_connecting));
        }

        if (s == Constants.State.INIT) {
            builder.setContentText(getString(R.string.state_noprocess));
        }

        // The close action opens the Disconnect activity with Constants.Action.CLOSE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Intent closeIntent = new Intent(this, Disconnect.class);
            closeIntent.setAction(Constants.Action.CLOSE);
            PendingIntent disconnectIntent = PendingIntent.getActivity(this, 0, closeIntent, 0);
            builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.cancel_connection), disconnectIntent);

        }
        Notification notification = builder.getNotification();
        if (notification != null)
            notificationManager.notify(SHADOWSOCKS_STATUS, notification);
        LogUtils.i("showNotification state = " + s + " | notification = " + notification);
    }


    private void startNetworkSpeed() {
        // Every 4000 ms the speed manager reports rates and units, which replace the status
        // notification text until stopNetworkSpeed is called.
        FobSs.netWorkSpeedManager.start(4000L, (s, s1, uploadUnit, downloadUnit, completionBlock) -> {
            FobSs.ssNotification.showStatusNotification(s + " " + s1, uploadUnit + " " + downloadUnit);
            return null;
        });
    }

    private void stopNetworkSpeed() {
        FobSs.netWorkSpeedManager.stop();
    }

    /**
     * Returns the TUN descriptor or -1. A null conn already calls stopRunner here. In non-GTS mode
     * a proxy failure returns -1 with conn still open, and startRunner's failure path then closes
     * it through stopRunner.
     */
    private int startVpn() throws PackageManager.NameNotFoundException {
        LogUtils.i("startVpn... ");
        changeState(Constants.State.CONNECTING);
        buildVpn();
        if (conn == null) {
            LogUtils.i("ShadowsocksVpnService startVpn stopRunner");
            stopRunner(true, false);
            return -1;
        }
        int fd = conn.getFd();

        if (!config.isGts()) {
            //启动 SS Proxy; when it fails, the start ends as a failed connection
            if (!SsOperator.get().start(this)) {
                return -1;
            }

            //启动本地的Tun2Socks ，准备监听端口，然后从fd中读取Packet数据.
            //此时的fd是由原生的VPN创建出来的。Vpn Client是我们自己的，无法创建Vpn描述符。
            SsOperator.get().startTun2Sock(fd, this);
        }

        LogUtils.i("conn.getFd() " + fd);
        return fd;
    }

    @Override
    public void stopBackgroundService() {
        // Only calls stopSelf and skips the session cleanup that stopRunner does.
        LogUtils.i("ShadowsocksVpnService stopBackgroundService");
        stopSelf();
    }

    /**
     * Can be reached from onRevoke, the countdown and the error paths. vpnThread and conn are
     * null-checked and cleared, so a second call skips those steps. isGtsRunning is cleared first
     * so canReconn already answers false before conn closes.
     */
    @Override
    public void stopRunner(boolean stopService, boolean isTimeUpTag) {
        if (!isTimeUpTag) {
            sendConnectLog(CommonLog.TIME_CLICK);
        }
        LogUtils.i("ShadowsocksVpnService stopRunner stopService:" + stopService);

        isGtsRunning = false;

        // Stop the thread:
        if (vpnThread != null) {
            changeProcess("ShadowsocksVpnService stopRunner vpnThread stopThread");
            vpnThread.stopThread();
            vpnThread = null;
        }

        if (config != null && config.isEnableLog()) {
            FobTraffic.get().disconnect();
        }

        if (mFobLive != null) {
            mFobLive.stopCheck();
        }

        LogUtils.i("ShadowsocksVpnService stopRunner stopService:" + stopService);
        changeState(Constants.State.STOPPING);
        if (conn != null) {
            try {
                conn.close();
                conn = null;
            } catch (IOException e) {
                LogUtils.e("ParcelFileDescriptor error = > " + e);
            }
        }

        // stopSelf only requests the stop. The rest of this method still runs, and STOPPED is
        // reported after it.
        if (stopService) {
            LogUtils.i("stop self");
            stopSelf();
        }

        changeState(Constants.State.STOPPED);

        stopNetworkSpeed();
        showNotification(Constants.State.STOPPED);

        // The proxy process is killed after the TUN is closed and STOPPED is reported.
        SsOperator.get().killProcess(Constants.State.STOPPED);

        FobSs.backgroundAdRewardManager.clearLocalRewardTime();
        FobSs.localRewardCountDownManager.removeListener("common_reward_count_down");
        FobSs.localRewardCountDownManager.stop();
        FobSs.ovTrafficCollectManager.stop();
    }

    @Override
    public void updateTrafficRate(TrafficUploadInfo info) {
        super.updateTrafficRate(info);
    }


}
