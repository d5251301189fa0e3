package fast.free.vpn.unblock.speedvpn.ui

import com.dralarex.shadowsocks.network.ApiConstants
import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * A mock API answering {"code":0}, on a free port (builds beside this one may hold api.base.url's),
 * with the app's base URL set to it.
 */
fun startMockApi(): MockWebServer = MockWebServer().apply {
    start(InetAddress.getLoopbackAddress(), 0)
    dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) = MockResponse().setBody("{\"code\":0}")
    }
    ApiConstants.BASE_API_URL[0] = url("/").toString()
}
