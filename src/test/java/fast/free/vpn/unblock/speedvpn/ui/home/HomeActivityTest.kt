/*
 * End-to-end tests of the home screen against an ApiStandInServer and, for connection tests, real
 * ss-server processes on this machine. setUp points the app's base URL and the connection.test.url
 * property at the server. tearDown stops the server, clears the property and kills every ss-server
 * started. Connection tests share one path: start the ss-server for the data file's first line,
 * launch home, wait for login and the Local channel, then tap connect, with a second tap after the
 * button's throttle to disconnect. The tests cover registration and login, reward time, connect on
 * start, and connecting through the VPN service, the GTS engine and ClashService.
 */
package fast.free.vpn.unblock.speedvpn.ui.home

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry.getInstrumentation
import com.dralarex.shadowsocks.TunDevice
import com.dralarex.shadowsocks.network.ApiConstants
import com.github.kr328.clash.service.BackgroundApp
import com.github.kr328.clash.service.ClashService
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.launchHome
import fast.free.vpn.unblock.speedvpn.logsOf
import fast.free.vpn.unblock.speedvpn.startClash
import fast.free.vpn.unblock.speedvpn.waitFor
import fast.free.vpn.unblock.speedvpn.preferences.AppPreferences
import fast.free.vpn.unblock.speedvpn.ui.reward_video_result.RewardVideoResultActivity
import fast.free.vpn.unblock.speedvpn.ui.setting.SettingActivity
import fast.free.vpn.unblock.speedvpn.ui.widget.dialog.RewardObtainedDialog
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import speedvpn.server.ApiStandInServer

/** The app as a new user starts it, against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    /**
     * Robolectric's application, used for string lookups, the started-service queue and the
     * notification service.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var api: ApiStandInServer
    /**
     * Every ss-server started here. They are destroyed in tearDown so none outlives its test or
     * holds its port.
     */
    private val ssServers = mutableListOf<Process>()
    /**
     * A getter, so each access looks AppPreferences up in the Koin container current at that time.
     */
    private val prefs get() = GlobalContext.get().get<AppPreferences>()

    @Before
    fun setUp() {
        // on a free port (builds beside this one may hold api.base.url's), the app's base URL and the
        // connection test's outside hosts pointed at it
        api = ApiStandInServer(ApiStandInServer.DATA, 0)
        // BASE_API_URL is a shared array. It is set here, before any launchHome, so the app's
        // first request reaches this server.
        ApiConstants.BASE_API_URL[0] = api.url()
        System.setProperty("connection.test.url", api.url().replace("127.0.0.1", "localhost"))
    }

    @After
    fun tearDown() {
        api.stop()
        // Cleared so a later test in the same JVM does not inherit this server's address.
        System.clearProperty("connection.test.url")
        ssServers.forEach { it.destroy() }
    }

    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The machine's ss-server for a line of the data file. */
    private fun startSsServer(lineIndex: Int) {
        // Takes port, password and method from a line of the first region in the server's data.
        // The ss-server then matches what the app is handed for that line.
        val line = api.regions()[0].asJsonObject.getAsJsonArray("lines")[lineIndex].asJsonObject
        ssServers += ProcessBuilder("ss-server", "-s", "127.0.0.1", "-p", line["port"].asString,
            "-k", line["password"].asString, "-m", line["method"].asString).start()
        // Gives the process time to bind its port before the app tries to connect.
        Thread.sleep(300)
    }

    private fun connectedHome(): HomeActivity {
        startSsServer(0)
        val home = launchHome()
        // Connecting waits for both a login token and the Local channel name. A tap before then
        // would come before the app has a channel to connect to.
        waitFor { prefs.token != null && home.text(R.id.tv_channel_name) == "Local" }
        home.findViewById<View>(R.id.bt_connection).performClick()
        return home
    }

    /** The clash service that the home screen started. */
    private fun startedClash(): ServiceController<ClashService> {
        var started: Intent? = null
        waitFor {
            // nextStartedService takes intents off the queue, so other started services are read
            // and dropped until ClashService's intent turns up. generateSequence ends at the first
            // null, which makes waitFor try again.
            started = generateSequence { shadowOf(app).nextStartedService }
                .firstOrNull { it.component?.className == ClashService::class.java.name }
            started != null
        }
        // startClash runs the service from that intent and returns its controller, so a test can
        // later destroy it.
        return startClash(started!!)
    }

    /** A second tap on the button, after its one-second throttle. */
    private fun disconnect(home: HomeActivity) {
        // 1100 ms is past the one-second throttle, so this tap is handled rather than ignored.
        Thread.sleep(1100)
        home.findViewById<View>(R.id.bt_connection).performClick()
    }

    @Test
    fun newUserRegistersLogsInSeesGuideAndPromoAndASecondStartSkipsRegistration() {
        val home = launchHome()
        waitFor { prefs.token != null }
        // single() also asserts that exactly one user was registered.
        val user = api.users.values.single()
        assertEquals(user.username, prefs.userName)
        // The stored token must be "Bearer " followed by a token the server actually issued.
        assertTrue(prefs.token!!.startsWith("Bearer ") && api.tokens.containsKey(prefs.token!!.removePrefix("Bearer ")))
        waitFor { home.text(R.id.tv_channel_name) == "Local" && home.findViewById<View>(R.id.guide_layer_1).isShown }
        // A new user also gets a promo alert, shown alongside the first guide layer.
        val promo = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(promo.isShowing)
        home.findViewById<View>(R.id.bt_next_guide_1).performClick()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.guide_layer_2).visibility)

        // A second launch reuses the stored login: the user count stays 1 and the first guide
        // layer stays hidden.
        val second = launchHome()
        waitFor { second.text(R.id.tv_channel_name) == "Local" }
        assertEquals(1, api.users.size)
        assertEquals(View.GONE, second.findViewById<View>(R.id.guide_layer_1).visibility)
    }

    @Test
    fun aVideoThatTheAdNetworkConfirmedGivesItsTimeFromTheRewardEntry() {
        val home = launchHome()
        // adsExtId is filled in after login. The same value is then sent to the server's ssv path
        // as custom_data before the reward entry is tapped.
        waitFor { prefs.adsExtId.isNotEmpty() }
        assertEquals(api.users.values.single().adsExtId, prefs.adsExtId)
        URL("${api.url()}ssv?custom_data=${prefs.adsExtId}").readText()
        home.findViewById<View>(R.id.bt_reward_result).performClick()
        // The result screen is built from the intent the home screen started, so it gets the
        // reward entry's extras.
        val result = Robolectric.buildActivity(RewardVideoResultActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        waitFor { ShadowDialog.getLatestDialog() is RewardObtainedDialog && prefs.adsRemainTime > 0 }
        assertTrue(api.users.values.single().adsExpireAt > System.currentTimeMillis() / 1000)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("02 h 00 m 00 s", dialog.findViewById<TextView>(R.id.tv_count_down).text.toString())
        // Two hours is 7,200,000 ms. The range allows up to 100 seconds to have counted down
        // before the check.
        assertTrue(prefs.adsRemainTime in 7_100_000..7_200_000)
        assertEquals(7_200_000L, BackgroundApp.backgroundApp.appPref.localRewardTime) // none before: the granted time
        dialog.findViewById<TextView>(R.id.bt_ok).performClick()
        assertTrue(result.isFinishing)
        getInstrumentation().callActivityOnResume(home) // back on the home screen, which connects
        // A new session on the server shows the home screen connected after the reward.
        waitFor { api.sessions.isNotEmpty() }
    }

    @Test
    fun aStartWithConnectWhenStartOnConnects() {
        val home = launchHome()
        waitFor { prefs.token != null && home.text(R.id.tv_channel_name) == "Local" }
        // The option is turned on through the settings screen's switch rather than written into
        // the preferences directly.
        Robolectric.buildActivity(SettingActivity::class.java).setup().get()
            .findViewById<View>(R.id.switch_button_connect_when_start).performClick()
        assertTrue(prefs.isConnectWhenStart)
        // The fresh home screen must connect by itself, which shows up as a session on the server.
        launchHome()
        waitFor { api.sessions.isNotEmpty() }
    }

    @Test
    fun connectsAndDisconnectsThroughTheVpnServiceWithItsConnectionLogAndInfo() {
        // GTS is chosen as the protocol here; the line set next decides what the connection
        // actually runs.
        prefs.protoConnect = "GTS"
        prefs.lineId = 102 // a GTS line without a GTS server: plain Shadowsocks
        // Starts the ss-server for the data file's second line, in addition to the first-line
        // server that connectedHome starts.
        startSsServer(1)
        val home = connectedHome()
        waitFor { home.text(R.id.tv_connect_state) == app.getString(R.string.state_connected) }
        assertEquals("127.0.0.1", home.text(R.id.tv_ip))
        assertEquals(1, api.sessions.size)
        waitFor { logsOf(api.logs, "client_connect_log").isNotEmpty() }
        val log = logsOf(api.logs, "client_connect_log").single()
        // actionPath lists the steps taken, in order: start, getSession, then connect-on.
        assertEquals("start->getSession->connect-on", log["actionPath"])
        assertEquals("1", log["linkStatus"])
        assertTrue("1" in listOf(log["google-result"], log["facebook-result"])) // the first answer ends the check
        assertTrue(log["connect_start_time_format"]!!.isNotEmpty())

        // Waits for the DNS check to pass before disconnecting, since the connection-info log
        // reports dns_success.
        waitFor { BackgroundApp.backgroundApp.appPref.dnsSuccess }
        disconnect(home)
        waitFor { home.text(R.id.bt_connection) == app.getString(R.string.connect) && api.sessions.isEmpty() }
        waitFor { api.logs.any { it["path"].asString == "/api/2/log/connection-info" } }
        val info = api.logs.first { it["path"].asString == "/api/2/log/connection-info" }
        // server_id in the connection-info log is the lineId set at the start of the test.
        assertEquals(102, info["server_id"].asInt)
        assertTrue(info["http_success"].asBoolean && info["dns_success"].asBoolean)
        assertTrue(api.logs.all { it["user_id"].asInt == api.users.values.single().id }) // the login's token
    }

    @Test
    fun gameModeRunsTheGtsEngineOnTheLinesGtsServerNamedInTheNotification() {
        prefs.protoConnect = "GTS"
        val home = connectedHome()
        waitFor { home.text(R.id.tv_connect_state) == app.getString(R.string.state_connected) }
        // TunDevice.last is the most recently created tun device. Its address list must hold
        // exactly this one address.
        assertEquals("[10.9.1.2/24]", TunDevice.last.addresses.toString())
        // Notification 10001 is inflated from its content view, and its title must read local-1.
        val status = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(10001)
        assertEquals("local-1", status.contentView.apply(app, null).findViewById<TextView>(com.tordevio.ss.R.id.title_tv).text.toString())

        disconnect(home)
        waitFor { home.text(R.id.bt_connection) == app.getString(R.string.connect) && api.sessions.isEmpty() }
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid())) // the engine's stop ends the process
    }

    @Test
    fun connectsAndDisconnectsThroughTheClashService() {
        val home = connectedHome()
        val clash = startedClash()
        waitFor { home.state == 2 && home.text(R.id.tv_ip) == "127.0.0.1" }
        assertEquals("auto", prefs.currentClashGroupName)
        assertTrue(prefs.remoteConfig.contains("local-2"))

        disconnect(home)
        // The service stops itself on disconnect. The test then destroys it, because a self-stop
        // under Robolectric only records the stop and does not run onDestroy.
        waitFor { shadowOf(clash.get()).isStoppedBySelf }
        clash.destroy()
        waitFor { home.state == 0 && api.sessions.isEmpty() }
        // clashRunning must be false once the service is gone and home is back in state 0.
        assertFalse(home.clashRunning)
    }

    @Test
    fun theRewardCountdownAtZeroDisconnectsTheClashConnection() {
        val home = connectedHome()
        // Set before the service starts, so its countdown begins from 1500 and reaches zero within
        // the waits below.
        BackgroundApp.backgroundApp.appPref.firstLocalRewardTime = 1500
        val clash = startedClash()
        waitFor { shadowOf(clash.get()).isStoppedBySelf }
        clash.destroy()
        waitFor { home.text(R.id.tv_connect_state) == app.getString(R.string.state_not_connected) }
        // After the countdown reaches zero and disconnects, the local reward time is left at 0.
        assertEquals(0L, BackgroundApp.backgroundApp.appPref.localRewardTime)
    }
}
