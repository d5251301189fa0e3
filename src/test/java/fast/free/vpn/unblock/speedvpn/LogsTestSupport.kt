package fast.free.vpn.unblock.speedvpn

import android.content.Intent
import android.os.Looper
import com.dralarex.shadowsocks.Constants
import com.dralarex.shadowsocks.ShadowsocksVpnService
import fast.free.vpn.unblock.speedvpn.ui.home.HomeActivity
import java.io.File
import java.nio.file.Files
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetAddress
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Shadows.shadowOf

/** The home screen, with the VPN service that it binds (Robolectric binds only what it is given). */
fun launchHome(): HomeActivity {
    val app = RuntimeEnvironment.getApplication()
    Constants.Path.EXE = File("target/native").absolutePath
    Constants.Path.BASE = Files.createTempDirectory("ss").toString()
    val service = Robolectric.setupService(ShadowsocksVpnService::class.java)
    val intent = Intent(app, ShadowsocksVpnService::class.java).setAction(Constants.Action.SERVICE)
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, service.onBind(intent))
    return Robolectric.buildActivity(HomeActivity::class.java).setup().get()
}

/** Runs the main looper, its clock a little ahead each round, until the condition holds. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!condition()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** A server on api.base.url: answers by path (else {"code":0}) and keeps the JSON bodies posted to it. */
class RecordingApi(private val answers: Map<String, MockResponse>) : Dispatcher() {
    val posted = CopyOnWriteArrayList<Pair<String, JsonObject>>()
    val server = MockWebServer().also {
        val url = System.getProperty("api.base.url").toHttpUrl()
        it.dispatcher = this
        it.start(InetAddress.getByName(url.host), url.port)
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath
        if (request.method == "POST") posted += path to JsonParser.parseString(request.body.readUtf8()).asJsonObject
        return answers[path] ?: MockResponse().setBody("{\"code\":0}")
    }

    /** The key/value lists uploaded to a log store. */
    fun logs(store: String): List<Map<String, String>> = posted.filter { it.first == "/api/2/log" && it.second["logstore"].asString == store }
        .flatMap { it.second.getAsJsonArray("logs") }
        .map { log -> log.asJsonObject.getAsJsonArray("kv").associate { it.asJsonObject["key"].asString to it.asJsonObject["value"].asString } }
}
