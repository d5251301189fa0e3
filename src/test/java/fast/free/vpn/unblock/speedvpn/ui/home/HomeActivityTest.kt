package fast.free.vpn.unblock.speedvpn.ui.home

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dralarex.shadowsocks.TunDevice
import com.dralarex.shadowsocks.network.ApiConstants
import com.github.kr328.clash.service.ClashService
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.launchHome
import fast.free.vpn.unblock.speedvpn.preferences.AppPreferences
import fast.free.vpn.unblock.speedvpn.ui.reward_video_result.RewardVideoResultActivity
import fast.free.vpn.unblock.speedvpn.ui.widget.dialog.RewardObtainedDialog
import fast.free.vpn.unblock.speedvpn.waitFor
import java.net.URL
import java.time.Duration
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
import speedvpn.server.ApiStandInServer

/** The app as a new user starts it, against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var api: ApiStandInServer
    private val ssServers = mutableListOf<Process>()
    private val prefs get() = GlobalContext.get().get<AppPreferences>()

    @Before
    fun setUp() {
        // on a free port (builds beside this one may hold api.base.url's), the app's base URL set to it
        api = ApiStandInServer(ApiStandInServer.DATA, 0)
        ApiConstants.BASE_API_URL[0] = api.url()
    }

    @After
    fun tearDown() {
        api.stop()
        ssServers.forEach { it.destroy() }
    }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The machine's ss-server for a line of the data file. */
    private fun startSsServer(lineIndex: Int) {
        val line = api.regions()[0].asJsonObject.getAsJsonArray("lines")[lineIndex].asJsonObject
        ssServers += ProcessBuilder("ss-server", "-s", "127.0.0.1", "-p", line["port"].asString,
            "-k", line["password"].asString, "-m", line["method"].asString).start()
        Thread.sleep(300)
    }

    private fun connectedHome(): HomeActivity {
        startSsServer(0)
        val home = launchHome()
        waitUntil { prefs.token != null && home.text(R.id.tv_channel_name) == "Local" }
        home.findViewById<View>(R.id.bt_connection).performClick()
        return home
    }

    /** A second tap on the button, after its one-second throttle. */
    private fun disconnect(home: HomeActivity) {
        Thread.sleep(1100)
        home.findViewById<View>(R.id.bt_connection).performClick()
    }

    @Test
    fun newUserRegistersLogsInSeesGuideAndPromoAndASecondStartSkipsRegistration() {
        val home = launchHome()
        waitUntil { prefs.token != null }
        val user = api.users.values.single()
        assertEquals(user.username, prefs.userName)
        assertTrue(prefs.token!!.startsWith("Bearer ") && api.tokens.containsKey(prefs.token!!.removePrefix("Bearer ")))
        waitUntil { home.text(R.id.tv_channel_name) == "Local" && home.findViewById<View>(R.id.guide_layer_1).isShown }
        val promo = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(promo.isShowing)
        home.findViewById<View>(R.id.bt_next_guide_1).performClick()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.guide_layer_2).visibility)

        val second = launchHome()
        waitUntil { second.text(R.id.tv_channel_name) == "Local" }
        assertEquals(1, api.users.size)
        assertEquals(View.GONE, second.findViewById<View>(R.id.guide_layer_1).visibility)
    }

    @Test
    fun aVideoThatTheAdNetworkConfirmedGivesItsTimeFromTheRewardEntry() {
        val home = launchHome()
        waitUntil { prefs.adsExtId.isNotEmpty() }
        assertEquals(api.users.values.single().adsExtId, prefs.adsExtId)
        URL("${api.url()}ssv?custom_data=${prefs.adsExtId}").readText()
        home.findViewById<View>(R.id.bt_reward_result).performClick()
        Robolectric.buildActivity(RewardVideoResultActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        waitUntil { ShadowDialog.getLatestDialog() is RewardObtainedDialog }
        assertTrue(api.users.values.single().adsExpireAt > System.currentTimeMillis() / 1000)
    }

    @Test
    fun connectsAndDisconnectsThroughTheVpnService() {
        prefs.protoConnect = "GTS"
        prefs.lineId = 102 // a GTS line without a GTS server: plain Shadowsocks
        startSsServer(1)
        val home = connectedHome()
        waitUntil { home.text(R.id.tv_connect_state) == app.getString(R.string.state_connected) }
        assertEquals("127.0.0.1", home.text(R.id.tv_ip))
        assertEquals(1, api.sessions.size)

        disconnect(home)
        waitUntil { home.text(R.id.bt_connection) == app.getString(R.string.connect) && api.sessions.isEmpty() }
    }

    @Test
    fun gameModeRunsTheGtsEngineOnTheLinesGtsServerNamedInTheNotification() {
        prefs.protoConnect = "GTS"
        val home = connectedHome()
        waitFor { home.text(R.id.tv_connect_state) == app.getString(R.string.state_connected) }
        assertEquals("[10.9.1.2/24]", TunDevice.last.addresses.toString())
        val status = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(10001)
        assertEquals("local-1", status.contentView.apply(app, null).findViewById<TextView>(com.tordevio.ss.R.id.title_tv).text.toString())

        disconnect(home)
        waitFor { home.text(R.id.bt_connection) == app.getString(R.string.connect) && api.sessions.isEmpty() }
    }

    @Test
    fun connectsAndDisconnectsThroughTheClashService() {
        val home = connectedHome()
        var started: Intent? = null
        waitUntil {
            started = generateSequence { shadowOf(app).nextStartedService }
                .firstOrNull { it.component?.className == ClashService::class.java.name }
            started != null
        }
        val clash: ServiceController<ClashService> = Robolectric.buildService(ClashService::class.java, started).create()
        val intent = Intent(app, ClashService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, clash.get().onBind(intent))
        clash.startCommand(0, 1)
        waitUntil { home.state == 2 && home.text(R.id.tv_ip) == "127.0.0.1" }
        assertEquals("auto", prefs.currentClashGroupName)
        assertTrue(prefs.remoteConfig.contains("local-2"))

        disconnect(home)
        waitUntil { shadowOf(clash.get()).isStoppedBySelf }
        clash.destroy()
        waitUntil { home.state == 0 && api.sessions.isEmpty() }
        assertFalse(home.clashRunning)
    }
}
