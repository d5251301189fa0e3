package com.dralarex.shadowsocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.widget.TextView;

import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.database.TrafficUploadInfo;
import com.dralarex.shadowsocks.database.VpnLiveInfo;
import com.tordevio.core.FobApp;
import com.tordevio.core.util.SharePreferenceUtils;
import com.tordevio.ss.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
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

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The VPN service as the app binds it: the AIDL binder, each proxy path on the stand-ins (and the
 * machine's ss-local/ss-server for plain Shadowsocks), the notification, the reward countdown,
 * the live check and the traffic log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TunDevice.class)
public class ShadowsocksVpnServiceTest {
    private static MockWebServer api;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final List<String> processes = new CopyOnWriteArrayList<>();
    private final List<Object> reports = new CopyOnWriteArrayList<>();
    private ShadowsocksVpnService service;
    private IShadowsocksService ss;
    private Process ssServer;

    @BeforeClass
    public static void startApi() throws Exception {
        api = new MockWebServer();
        api.start();
        java.lang.System.setProperty("api.base.url", api.url("/").toString());
    }

    @Before
    public void setUp() throws Exception {
        FobApp.context = app;
        new FobSs(app, Activity.class, Activity.class, Map.of("app_version", "1.0", "org", "svpn"), false);
        // the helpers' programs, and a directory short enough for their unix sockets' paths
        Constants.Path.EXE = new File("target/native").getAbsolutePath();
        Constants.Path.BASE = Files.createTempDirectory("ss").toString();
        TunDevice.refuse = false;
        service = Robolectric.setupService(ShadowsocksVpnService.class);
        ss = IShadowsocksService.Stub.asInterface(service.onBind(new Intent(Constants.Action.SERVICE)));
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
        if (ss.getState() != Constants.State.STOPPED) {
            ss.stop();
        }
        if (ssServer != null) {
            ssServer.destroy();
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** A config for the machine's ss-server, started here on a free port. */
    private SsConfig plainSs() throws Exception {
        int port = freePort();
        ssServer = new ProcessBuilder("ss-server", "-s", "127.0.0.1", "-p", String.valueOf(port),
                "-k", "secret", "-m", "aes-256-gcm").start();
        SsConfig config = new SsConfig("line", "127.0.0.1", "secret", "aes-256-gcm", port);
        config.localPort = freePort();
        return config;
    }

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

    private int lastState() {
        return states.get(states.size() - 1);
    }

    private Notification statusNotification() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(10001);
    }

    @Test
    public void plainShadowsocksConnectsThroughSsLocalShowsSpeedsAndStops() throws Exception {
        SsConfig config = plainSs();
        ss.start(config);
        assertEquals(Constants.State.CONNECTED, ss.getState());
        assertEquals(app.getResources().getStringArray(R.array.bypass_private_route).length, TunDevice.last.routes.size());

        // ss-local and ss-server carry a connection to a server on this machine
        try (ServerSocket target = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket socket = new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", config.localPort)))) {
            socket.connect(new InetSocketAddress("127.0.0.1", target.getLocalPort()), 5000);
            socket.getOutputStream().write(42);
            try (Socket in = target.accept()) {
                assertEquals(42, in.getInputStream().read());
            }
        }

        // the status notification with the live speeds, the reward countdown and the live check
        ShadowLooper.idleMainLooper();
        TextView speeds = statusNotification().contentView.apply(app, null).findViewById(R.id.content_tv);
        assertTrue(speeds.getText().toString().matches("[0-9.]+ \\S+/s↑\t[0-9.]+ \\S+/s↓"));
        assertTrue(FobSs.localRewardCountDownManager.isRunning());
        assertTrue(FobSs.appPref.getLocalRewardTime() > java.lang.System.currentTimeMillis() + 7_000_000L);

        ss.stop();
        assertEquals(Constants.State.STOPPED, lastState());
        assertNull(statusNotification());
        assertTrue(((String) SharePreferenceUtils.get("vpn_live_key", "")).contains("\"connectMode\":\"ss-all\""));
        try (Socket socket = new Socket()) {
            Thread.sleep(500);
            socket.connect(new InetSocketAddress("127.0.0.1", config.localPort), 1000);
            throw new AssertionError("ss-local still runs");
        } catch (java.net.ConnectException expected) {
        }
    }
}
