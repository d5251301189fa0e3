package fast.free.vpn.unblock.speedvpn

import android.content.Intent
import android.os.Looper
import com.dralarex.shadowsocks.Constants
import com.dralarex.shadowsocks.ShadowsocksVpnService
import com.dralarex.shadowsocks.network.ApiConstants
import com.github.kr328.clash.service.ClashService
import fast.free.vpn.unblock.speedvpn.ui.home.HomeActivity
import java.io.File
import java.nio.file.Files
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetAddress
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Shadows.shadowOf

/** The VPN service, created and bound for the app's intent (Robolectric binds only what it is given). */
fun bindVpnService(): ServiceController<ShadowsocksVpnService> {
    val app = RuntimeEnvironment.getApplication()
    Constants.Path.EXE = File("target/native").absolutePath
    Constants.Path.BASE = Files.createTempDirectory("ss").toString()
    val service = Robolectric.buildService(ShadowsocksVpnService::class.java).create()
    val intent = Intent(app, ShadowsocksVpnService::class.java).setAction(Constants.Action.SERVICE)
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, service.get().onBind(intent))
    return service
}

/** The clash service of the app's start intent, created, bound and started as Android does. */
fun startClash(started: Intent): ServiceController<ClashService> {
    val app = RuntimeEnvironment.getApplication()
    val service = Robolectric.buildService(ClashService::class.java, started).create()
    val intent = Intent(app, ClashService::class.java)
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, service.get().onBind(intent))
    return service.startCommand(0, 1)
}

/** The home screen, with the VPN service that it binds. */
fun launchHome(): HomeActivity {
    bindVpnService()
    return Robolectric.buildActivity(HomeActivity::class.java).setup().get()
}

/** Runs the main looper, its clock [step] ahead each round, until the condition holds. */
@JvmOverloads
fun waitFor(step: Duration = Duration.ofMillis(10), condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!condition()) {
        shadowOf(Looper.getMainLooper()).idleFor(step)
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/**
 * The mock API server of a test, on a free port (builds beside this one may hold api.base.url's):
 * the app's base URL and the connection test's setting point at it. It answers by path (else
 * {"code":0}) and keeps the JSON bodies posted to it.
 */
class RecordingApi(private val answers: Map<String, MockResponse> = emptyMap()) : Dispatcher() {
    val posted = CopyOnWriteArrayList<Pair<String, JsonObject>>()
    val server = MockWebServer().also {
        it.dispatcher = this
        it.start(InetAddress.getByName("127.0.0.1"), 0)
        ApiConstants.BASE_API_URL[0] = it.url("/").toString()
        System.setProperty("connection.test.url", "http://localhost:${it.port}/")
    }

    fun stop() {
        server.shutdown()
        System.clearProperty("connection.test.url")
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath
        if (request.method == "POST") posted += path to JsonParser.parseString(request.body.readUtf8()).asJsonObject
        return answers[path] ?: MockResponse().setBody("{\"code\":0}")
    }

    /** The key/value lists uploaded to a log store. */
    fun logs(store: String) = logsOf(posted.filter { it.first == "/api/2/log" }.map { it.second }, store)
}

/** The key/value lists of the log uploads (their JSON bodies) to a log store. */
fun logsOf(uploads: List<JsonObject>, store: String): List<Map<String, String>> = uploads.filter { it["logstore"]?.asString == store }
    .flatMap { it.getAsJsonArray("logs") }
    .map { log -> log.asJsonObject.getAsJsonArray("kv").associate { it.asJsonObject["key"].asString to it.asJsonObject["value"].asString } }
