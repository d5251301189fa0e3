/*
 * Drives ShadowsocksVpnService under Robolectric through a binder proxy and checks what it
 * reports. setUp rebuilds the FobSs state, points the native programs and sockets at fresh paths
 * and registers a callback. That callback appends every status, process message and report to
 * lists that the tests read afterwards. tearDown stops any running session and any local
 * ss-server. A single RecordingApi serves the whole class and collects the uploaded logs that the
 * traffic test polls.
 */
package com.dralarex.shadowsocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static fast.free.vpn.unblock.speedvpn.TestSupportKt.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.database.TrafficUploadInfo;
import com.dralarex.shadowsocks.database.VpnLiveInfo;
import com.dralarex.shadowsocks.trafficstats.TrafficInfo;
import com.tordevio.core.FobApp;
import com.tordevio.core.util.SharePreferenceUtils;
import com.tordevio.ss.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import fast.free.vpn.unblock.speedvpn.RecordingApi;

/**
 * The VPN service as the app binds it: the AIDL binder, each proxy path on the stand-ins (and the
 * machine's ss-local/ss-server for plain Shadowsocks), the notification, the reward countdown,
 * the live check and the traffic log.
 */
@RunWith(RobolectricTestRunner.class)
public class ShadowsocksVpnServiceTest {
    private static RecordingApi api;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callbacks may append while a test iterates a list, so each list copies on write.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final List<String> processes = new CopyOnWriteArrayList<>();
    private final List<Object> reports = new CopyOnWriteArrayList<>();
    private ShadowsocksVpnService service;
    private IShadowsocksService ss;
    private Process ssServer;

    @BeforeClass
    public static void startApi() throws Exception {
        api = new RecordingApi();
    }

    @AfterClass
    public static void stopApi() throws Exception {
        api.stop();
    }

    @Before
    public void setUp() throws Exception {
        FobApp.context = app;
        // The tests read FobSs's static appPref and localRewardCountDownManager, so FobSs is built
        // before the service starts.
        new FobSs(app, Activity.class, Activity.class, Map.of("app_version", "1.0", "org", "svpn"), false);
        // the helpers' programs, and a directory short enough for their unix sockets' paths
        Constants.Path.EXE = new File("target/native").getAbsolutePath();
        Constants.Path.BASE = Files.createTempDirectory("ss").toString();
        // Reset here because one test sets refuse to true to make the TUN device fail.
        TunDevice.refuse = false;
        service = Robolectric.setupService(ShadowsocksVpnService.class);
        // bound as from the app's process: every call and its SsConfig cross a Parcel
        IBinder binder = service.onBind(new Intent(Constants.Action.SERVICE));
        // queryLocalInterface returns null, so asInterface builds a Stub.Proxy instead of handing
        // back the service's own stub. Every other IBinder method is forwarded to the real binder,
        // so calls go through transact.
        ss = IShadowsocksService.Stub.asInterface((IBinder) java.lang.reflect.Proxy.newProxyInstance(
                IBinder.class.getClassLoader(), new Class<?>[]{IBinder.class},
                (proxy, method, args) -> method.getName().equals("queryLocalInterface") ? null : method.invoke(binder, args)));
        // The callback only records; lastState reads the final status.
        ss.registerCallback(new IShadowsocksCallback.Stub() {
            public void onStatusChanged(int status) {
                states.add(status);
            }

            public void onProcessChanged(String message) {
                processes.add(message);
            }

            public void onLastLiveInfo(VpnLiveInfo info) {
                reports.add(info);
            }

            public void onLastTimeTraffic(TrafficUploadInfo info) {
                reports.add(info);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // The finally block destroys ss-server even when stop throws, so no server outlives its
        // test.
        try {
            if (ss.getState() != Constants.State.STOPPED) {
                ss.stop();
            }
        } finally {
            if (ssServer != null) {
                ssServer.destroy();
            }
        }
    }

    private static int freePort() throws Exception {
        // Port 0 makes the system pick a free port; the socket closes at once, leaving the port
        // for ss-server or ss-local to bind.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** A config for the machine's ss-server, started here on a free port. */
    private SsConfig plainSs() throws Exception {
        int port = freePort();
        // ss-server listens on loopback with the same key and cipher as the config, so the
        // service's ss-local can reach it. The Process is kept so tearDown can destroy it.
        ssServer = new ProcessBuilder("ss-server", "-s", "127.0.0.1", "-p", String.valueOf(port),
                "-k", "secret", "-m", "aes-256-gcm").start();
        SsConfig config = new SsConfig("line", "127.0.0.1", "secret", "aes-256-gcm", port);
        // ss-local's SOCKS proxy listens on localPort, which the test then dials.
        config.localPort = freePort();
        return config;
    }

    /**
     * None of the tests sends data through these configs; they check each engine path's start,
     * state and teardown.
     */
    private SsConfig goConfig(String proto, boolean useGo, boolean mpx, String gstJson, String trojanJson) throws Exception {
        SsConfig config = new SsConfig("go", "proxy.example", "secret", "aes-256-gcm", 443);
        config.localPort = freePort();
        config.proto = proto;
        config.isUseGo = useGo;
        config.isEnableMpx = mpx;
        config.gstJson = gstJson;
        config.trojanJson = trojanJson;
        config.udpdns = true;
        return config;
    }

    /**
     * Throws if no status has arrived yet.
     */
    private int lastState() {
        return states.get(states.size() - 1);
    }

    private Notification statusNotification() {
        // Reads the notification posted under 10001; null once it has been cancelled.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(10001);
    }

    @Test
    public void plainShadowsocksConnectsThroughSsLocalShowsSpeedsAndStops() throws Exception {
        SsConfig config = plainSs();
        ss.start(config);
        // start returns with the state already CONNECTED, so the test need not wait before the
        // check.
        assertEquals(Constants.State.CONNECTED, ss.getState());
        // With this config the TUN gets exactly as many routes as bypass_private_route lists.
        assertEquals(app.getResources().getStringArray(R.array.bypass_private_route).length, TunDevice.last.routes.size());

        // ss-local and ss-server carry a connection to a server on this machine
        try (ServerSocket target = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket socket = new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", config.localPort)))) {
            // The byte reaching the loopback target through the SOCKS port shows that ss-local and
            // ss-server carry traffic end to end.
            socket.connect(new InetSocketAddress("127.0.0.1", target.getLocalPort()), 5000);
            socket.getOutputStream().write(42);
            try (Socket in = target.accept()) {
                assertEquals(42, in.getInputStream().read());
            }
        }

        // the status notification with the live speeds, the reward countdown and the live check
        ShadowLooper.idleMainLooper();
        TextView speeds = statusNotification().contentView.apply(app, null).findViewById(R.id.content_tv);
        // Expects upload speed, then a tab, then download speed; each is a number, any unit word,
        // "/s" and an arrow.
        assertTrue(speeds.getText().toString().matches("[0-9.]+ \\S+/s↑\t[0-9.]+ \\S+/s↓"));
        assertTrue(FobSs.localRewardCountDownManager.isRunning());
        // The stored reward end must lie over 7,000,000 ms (about 1 h 57 min) ahead, so connecting
        // granted at least that much time.
        assertTrue(FobSs.appPref.getLocalRewardTime() > java.lang.System.currentTimeMillis() + 7_000_000L);

        ss.stop();
        assertEquals(Constants.State.STOPPED, lastState());
        assertNull(statusNotification());
        // The live record saved at stop names the mode ss-all for plain Shadowsocks.
        assertTrue(((String) SharePreferenceUtils.get("vpn_live_key", "")).contains("\"connectMode\":\"ss-all\""));
        try (Socket socket = new Socket()) {
            // Gives ss-local time to exit. A refused connection then ends the test normally, while
            // a successful one fails it.
            Thread.sleep(500);
            socket.connect(new InetSocketAddress("127.0.0.1", config.localPort), 1000);
            throw new AssertionError("ss-local still runs");
        } catch (java.net.ConnectException expected) {
        }
    }

    @Test
    public void goEnginePathsConnectAndStop() throws Exception {
        // (GTS: HomeActivityTest's Game mode) SSW with and without MPX, SS in Go, Trojan: the engine's proxy, then tun2socks gets the TUN
        for (SsConfig config : new SsConfig[]{goConfig("SSW", false, true, "", ""), goConfig("SSW", false, false, "", ""),
                goConfig("SS", true, false, "", ""), goConfig("TROJAN", false, false, "", ""),
                goConfig("TROJAN", false, false, "", "{\"remote_addr\":\"proxy.example\",\"password\":[\"secret\"]}")}) {
            ss.start(config);
            // The proto is the assertion message, so a failure names the path that did not
            // connect.
            assertEquals(config.proto, Constants.State.CONNECTED, ss.getState());
            assertNotNull(statusNotification());
            ss.stop();
            assertEquals(Constants.State.STOPPED, lastState());
            assertNull(statusNotification());
        }
        // No path may report an error through onProcessChanged, and no log line may contain the
        // password "secret".
        assertTrue(processes.toString(), processes.stream().noneMatch(m -> m.startsWith("error:")));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("secret")));
    }

    @Test
    public void tunRoutesFollowTheRouteSettings() throws Exception {
        // An empty proto with a gstJson selects the Game mode path.
        SsConfig config = goConfig("", false, false, "{\"proto\":\"udp\"}", "");
        config.isRemoteDns = true;
        config.route_path = Constants.Route_PATH.ALL;
        // gone.app is not installed and only the app's own package reaches disallowedApps, so an
        // unknown name is dropped rather than failing the start.
        config.directApps = "gone.app," + app.getPackageName();
        ss.start(config);
        assertEquals(List.of(app.getPackageName()), TunDevice.last.disallowedApps);
        assertEquals("[26.26.26.1/24]", TunDevice.last.addresses.toString());
        // With route ALL, a single default route sends all IPv4 traffic into the TUN.
        assertEquals("[0.0.0.0/0]", TunDevice.last.routes.toString());
        assertEquals("[8.8.8.8, 208.67.222.222, 1.1.1.1]", TunDevice.last.dnsServers.toString());
        ss.stop();

        // private networks stay outside; the remote DNS servers go through the tunnel
        config.route_path = Constants.Route_PATH.BYPASS;
        ss.start(config);
        List<String> routes = TunDevice.last.routes;
        // With BYPASS, the private-network list applies, plus one /32 route for each of the three
        // remote DNS servers.
        assertEquals(app.getResources().getStringArray(R.array.bypass_private_route).length + 3, routes.size());
        assertTrue(routes.containsAll(List.of("8.8.8.8/32", "208.67.222.222/32", "1.1.1.1/32")));
        // No route may cover 10.x, 192.168.x or 0.x.
        assertTrue(routes.stream().noneMatch(r -> r.startsWith("10.") || r.startsWith("192.168.") || r.startsWith("0.")));
    }

    @Test
    public void rewardCountdownAtZeroDisconnects() throws Exception {
        // 1500 of reward time runs out within the 1600 ms sleep below, so the countdown ends
        // during the test.
        FobSs.appPref.setFirstLocalRewardTime(1500);
        ss.start(goConfig("SS", true, false, "", ""));
        ShadowLooper.idleMainLooper();
        assertEquals(Constants.State.CONNECTED, ss.getState());
        Thread.sleep(1600);
        // Runs main-looper tasks due in the next second. The countdown's expiry then stops the
        // service, removes the notification and sets the stored reward time to 0.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Constants.State.STOPPED, lastState());
        assertNull(statusNotification());
        assertEquals(0L, FobSs.appPref.getLocalRewardTime());
    }

    @Test
    public void lastSessionsTrafficIsUploadedAtTheNextStart() throws Exception {
        SsConfig config = plainSs();
        config.isEnableLog = true;
        // a session stopped within its first 30 s (the stat socket reported 10 MiB) leaves no
        // totals and no pending round to the next one
        ss.start(config);
        TrafficInfo.getInstance().update(10 << 20, 10 << 20);
        ss.stop();
        ss.start(config);
        // 1 MiB each way, which the third start reports as uploadTotal "1.0" with duration "30".
        TrafficInfo.getInstance().update(1 << 20, 1 << 20);
        // one 30 s round of the traffic collector (on its own thread; the main thread's checks wait)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        // Idles every looper except the main one, so the collector's round, due after the 31 s
        // clock advance, runs on its own thread.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        ss.stop();
        // This third start uploads the second session's totals. The first session, stopped before
        // any round, adds nothing, so the log shows 1 MiB and not 11.
        ss.start(config);
        // Polls because the upload reaches RecordingApi asynchronously.
        waitFor(() -> !api.logs("client_bandwidth").isEmpty());
        Map<String, String> log = api.logs("client_bandwidth").get(0);
        assertEquals("127.0.0.1", log.get("serverIP"));
        assertEquals("1.0", log.get("uploadTotal"));
        assertEquals("30", log.get("duration"));
        assertTrue(reports.stream().anyMatch(r -> r instanceof TrafficUploadInfo));
        assertTrue(reports.stream().anyMatch(r -> r instanceof VpnLiveInfo && "ss-all".equals(((VpnLiveInfo) r).connectMode)));
    }

    @Test
    public void startWithoutConsentOrTunOrStoppedAtOnceEndsStopped() throws Exception {
        // A non-null prepare result stands for missing VPN consent. onStartCommand then returns
        // START_NOT_STICKY, starts an activity of class Activity and reports STOPPED.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 1));
        assertEquals(Activity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Constants.State.STOPPED, lastState());

        ShadowVpnService.setPrepareResult(null);
        // refuse makes establishing the TUN fail. The service then sends that error message and
        // ends STOPPED with no notification.
        TunDevice.refuse = true;
        ss.start(goConfig("SS", true, false, "", ""));
        assertTrue(processes.contains("error:builder.establish() get null?"));
        assertEquals(Constants.State.STOPPED, ss.getState());
        assertNull(statusNotification());

        // a Game mode start stopped within its first second stays stopped
        TunDevice.refuse = false;
        ss.start(goConfig("", false, false, "{\"proto\":\"udp\"}", ""));
        Thread.sleep(200); // the engine's start, on its own thread
        ss.stop();
        // Runs two seconds of main-thread tasks, covering any delayed step of the interrupted
        // start, to check that none of them reconnects the session.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(Constants.State.STOPPED, ss.getState());
        assertNull(statusNotification());
    }
}
