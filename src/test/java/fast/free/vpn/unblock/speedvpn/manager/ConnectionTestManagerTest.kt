/*
 * Runs ConnectionTestManager's diagnostics against a recording mock server. The server answers the
 * first outside host with 503, delays the second host's icon by 300 ms and returns a fixed IP
 * lookup. All five checks are started together, and the test waits until each has written its
 * preference. It then checks the stored values and the log key/values. Finally it submits the
 * connection info and checks that the uploaded body carries the same results.
 */
package fast.free.vpn.unblock.speedvpn.manager

import com.github.kr328.clash.service.BackgroundApp
import fast.free.vpn.unblock.speedvpn.RecordingApi
import fast.free.vpn.unblock.speedvpn.log.LogManager
import fast.free.vpn.unblock.speedvpn.waitFor
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConnectionTestManagerTest {
    /**
     * Keys are request paths, since the connection-test setting points the outside hosts at this
     * server; any other path gets a body with code 0.
     */
    private val api = RecordingApi(mapOf(
        "/www.google.com" to MockResponse().setResponseCode(503),
        "/www.facebook.com/favicon.ico" to MockResponse().setBody("icon").setHeadersDelay(300, TimeUnit.MILLISECONDS),
        "/api/2/ip" to MockResponse().setBody("""{"code":0,"ip":"203.0.113.7","country_code":"DE","country_name":"Germany"}""")
    ))

    @After
    fun tearDown() {
        api.stop()
    }

    @Test
    fun diagnosticsRecordHttpDnsPingAndLocalIpAndTheConnectionInfoUploadCarriesThem() {
        val manager = GlobalContext.get().get<ConnectionTestManager>()
        val logManager = GlobalContext.get().get<LogManager>()
        val pref = BackgroundApp.backgroundApp.appPref
        var result: Boolean? = null
        // google fails first, facebook answers after it: the test passes
        manager.connectTest { ok, _, _ -> result = ok }
        manager.testDnsLookUp()
        manager.pingTest("127.0.0.1")
        manager.checkAndUpdateLocalIp()
        manager.updateDomainIpListAsync()
        // The checks run in the background, so the test advances the main looper until every one
        // has stored its result.
        waitFor { result != null && pref.dnsSuccess && pref.icmpLoss == 0F && pref.localIp != "" && manager.appPreferences.domainIpList != "" }
        assertEquals(listOf("127.0.0.1"), manager.getDomainIpList()) // the API's host
        assertEquals(true, result)
        val kv = logManager.logKvList.associate { it.key to it.value }
        assertEquals("0", kv["google-result"])
        assertEquals("1", kv["facebook-result"])
        // The delayed answer's body is the four bytes of "icon", hence a length of 4.
        assertEquals("4", kv["content_length"]) // the header of the last answer
        assertEquals("DE", manager.appPreferences.countryCode)

        // A connected protocol name is set before submitting the connection info.
        pref.protoNameConnected = "GTS"
        BackgroundApp.backgroundApp.connectionPassProcessNetwork.checkAndSummitConnection()
        // The upload is asynchronous, so the test waits for its path among the recorded posts.
        waitFor { api.posted.any { it.first == "/api/2/log/connection-info" } }
        val info = api.posted.first { it.first == "/api/2/log/connection-info" }.second
        assertEquals("203.0.113.7", info["user_ip"].asString)
        assertTrue(info["http_success"].asBoolean && info["dns_success"].asBoolean)
        assertEquals(0F, info["icmp_loss"].asFloat)
        assertTrue(info.has("http_duration") && info.has("icmp_delay") && info.has("bandwidth"))
    }
}
