package fast.free.vpn.unblock.speedvpn.log

import android.view.View
import com.github.kr328.clash.service.BackgroundApp
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.RecordingApi
import fast.free.vpn.unblock.speedvpn.launchHome
import fast.free.vpn.unblock.speedvpn.waitFor
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A connect through the VPN service to the machine's ss-server. */
@RunWith(RobolectricTestRunner::class)
class LogManagerTest {
    private val port = ServerSocket(0).use { it.localPort }
    private val ssServer = ProcessBuilder("ss-server", "-s", "127.0.0.1", "-p", "$port", "-k", "pw", "-m", "aes-256-gcm").start()
    private val api = RecordingApi(mapOf(
        "/api/2/channels" to MockResponse().setBody("""[{"code":"LO","region":"Local","regionId":1,"rawRegionId":1,
            "free":true,"iconUrl":"","lines":[{"id":7,"name":"l7","iPAddr":"127.0.0.1","domain":"localhost",
            "detectPort":$port,"udpingPort":$port,"category":"ss","categoryID":1,"categorys":["SS"],"isFree":true,
            "location":"Loopback","locationID":1,"sswURL":""}]}]"""),
        "/api/2/channels/connect" to MockResponse().setBody("""{"code":0,"boostSession":"s7","lineID":7,
            "config":{"ss":{"server":"127.0.0.1","port":$port,"password":"pw","method":"aes-256-gcm"}}}""")
    ))

    @After
    fun tearDown() {
        api.stop()
        ssServer.destroy()
    }

    @Test
    fun aConnectWritesAndUploadsTheConnectionLogAndTheDisconnectItsConnectionInfo() {
        val home = launchHome()
        home.appPreferences.token = "t7" // as the login stores it
        home.appPreferences.protoConnect = "GTS"
        waitFor { home.connectionTestManager.allLinesSize == 1 }
        Thread.sleep(300)
        home.findViewById<View>(R.id.bt_connection).performClick()
        waitFor { api.logs("client_connect_log").isNotEmpty() }
        val log = api.logs("client_connect_log").single()
        assertEquals("start->getSession->connect-on", log["actionPath"])
        assertEquals("1", log["linkStatus"])
        assertTrue("1" in listOf(log["google-result"], log["facebook-result"])) // the first answer ends the check
        assertEquals("1", log["all_check_list_size"])
        assertTrue(log["connect_start_time_format"]!!.isNotEmpty())
        val upload = generateSequence { api.server.takeRequest(0, TimeUnit.SECONDS) }.first { it.path == "/api/2/log" }
        assertEquals("Bearer t7", upload.getHeader("Authorization"))

        waitFor { BackgroundApp.backgroundApp.appPref.dnsSuccess }
        home.findViewById<View>(R.id.bt_connection).performClick()
        waitFor { api.posted.any { it.first == "/api/2/log/connection-info" } }
        val info = api.posted.first { it.first == "/api/2/log/connection-info" }.second
        assertEquals(7, info["server_id"].asInt)
        assertTrue(info["http_success"].asBoolean && info["dns_success"].asBoolean)
    }
}
