/*
 * Checks that the home screen tests each line of the channel list served by the mock API. One line
 * points at a listening loopback port and the other at a port that was closed. The first must end
 * up available and the second bad. The socket and the server are closed after the test.
 */
package fast.free.vpn.unblock.speedvpn.manager

import fast.free.vpn.unblock.speedvpn.RecordingApi
import fast.free.vpn.unblock.speedvpn.launchHome
import fast.free.vpn.unblock.speedvpn.waitFor
import java.net.ServerSocket
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LineTestTest {
    /**
     * The socket listens on a free port, so a test of this line can connect.
     */
    private val open = ServerSocket(0)
    /**
     * The port was briefly bound and then closed, so connections to it are refused and the line
     * fails.
     */
    private val closed = ServerSocket(0).apply { close() }.localPort

    private fun line(id: Int, port: Int) = """{"id":$id,"name":"l$id","iPAddr":"127.0.0.1","domain":"localhost",
        "detectPort":$port,"udpingPort":$port,"category":"ss","categoryID":1,"categorys":["SS"],"isFree":true,
        "location":"Loopback","locationID":1,"sswURL":""}"""

    private val api = RecordingApi(mapOf("/api/2/channels" to MockResponse().setBody(
        """[{"code":"LO","region":"Local","regionId":1,"rawRegionId":1,"free":true,"iconUrl":"",
        "lines":[${line(1, open.localPort)},${line(2, closed)}]}]""")))

    @After
    fun tearDown() {
        api.stop()
        open.close()
    }

    @Test
    fun theHomeScreenTestsEveryLineOfTheListAndAFailedLineIsMarkedBad() {
        val home = launchHome()
        // Line tests finish off the main thread; the wait ends once both lines have been sorted
        // into one list or the other.
        waitFor { home.connectionTestManager.run { availableLineIds.size + badLineIds.size == 2 } }
        assertEquals(listOf(1), home.connectionTestManager.availableLineIds.toList())
        assertEquals(listOf(2), home.connectionTestManager.badLineIds.toList())
        // The total counts both lines, whatever their result.
        assertEquals(2, home.connectionTestManager.allLinesSize)
    }
}
