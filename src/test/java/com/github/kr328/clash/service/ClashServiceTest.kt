/*
 * Robolectric tests that drive ClashService end to end. Each test writes a profile into the app
 * preferences and starts the service through startClashServiceNew. Robolectric does not run that
 * start, so the test builds the service itself from the intent the call queued, then waits on what
 * the service leaves behind. A Broadcasts observer appends "started" and "stopped:<cause>" to a
 * shared list, and RecordingApi collects uploaded logs and posts. Loopback server sockets act as
 * proxies that either answer or don't. Every started service ends through stopped, which waits for
 * the service to stop itself before destroying it and flushing the main looper.
 */
package com.github.kr328.clash.service

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.dralarex.shadowsocks.FobSs
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import fast.free.vpn.unblock.speedvpn.clash.remote.Broadcasts
import fast.free.vpn.unblock.speedvpn.clash.remote.Remote
import fast.free.vpn.unblock.speedvpn.clash.util.startClashServiceNew
import fast.free.vpn.unblock.speedvpn.clash.util.stopClashService
import fast.free.vpn.unblock.speedvpn.clash.util.withClash
import com.tordevio.ss.R
import fast.free.vpn.unblock.speedvpn.RecordingApi
import fast.free.vpn.unblock.speedvpn.waitFor
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@OptIn(DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class ClashServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var api: RecordingApi
    /**
     * The tests read this list while the observer appends to it. A stop with no cause is recorded
     * as "stopped:null".
     */
    private val events = CopyOnWriteArrayList<String>()
    private val observer = object : Broadcasts.Observer {
        override fun onServiceRecreated() {}
        override fun onStarted() { events += "started" }
        override fun onStopped(cause: String?) { events += "stopped:$cause" }
        override fun onProfileChanged() {}
        override fun onProfileLoaded() {}
    }
    private val loopback = InetAddress.getLoopbackAddress()
    /**
     * A listening socket on a free loopback port, so a TCP connect to the "up" proxy succeeds. It
     * is a var because the first test closes it and binds a new one on downPort, which swaps the
     * proxy that answers.
     */
    private var upProxy = ServerSocket(0, 50, loopback)
    /**
     * Binds a free port, closes the socket and keeps only the number, so at first nothing listens
     * there and a connect to the "down" proxy fails.
     */
    private val downPort = ServerSocket(0, 50, loopback).run { close(); localPort }

    @Before
    fun setUp() {
        api = RecordingApi()
        val params = mapOf("app_version" to "2.0.2", "org" to "svpn")
        // Both objects are set up with the same params before each test, because startWith and the
        // later checks read BackgroundApp.backgroundApp.
        FobSs(app, Activity::class.java, Activity::class.java, params, false)
        BackgroundApp(app, Activity::class.java, Activity::class.java,
            PendingIntent.getActivity(app, 0, Intent(), PendingIntent.FLAG_IMMUTABLE), params)
        Remote.broadcasts.addObserver(observer)
    }

    @After
    fun tearDown() {
        // Closes whichever upProxy is current; after the swap in the first test, that is the one
        // bound to downPort.
        upProxy.close()
        api.stop()
    }

    private fun startWith(config: String): ServiceController<ClashService> {
        // The group name "auto" matches the group in every test config. The tests later expect
        // serverName "Tokyo" back as the status provider's profile and as the notification title.
        BackgroundApp.backgroundApp.appPref.apply {
            remoteConfig = config
            currentClashGroupName = "auto"
            serverName = "Tokyo"
        }
        startClashServiceNew(app)
        // nextStartedService takes the intent that startClashServiceNew sent. startCommand(0, 1)
        // passes flags 0 and start id 1.
        val intent = shadowOf(app).nextStartedService
        assertEquals(ClashService::class.java.name, intent.component!!.className)
        return Robolectric.buildService(ClashService::class.java, intent).create().startCommand(0, 1)
    }

    private fun stopped(service: ServiceController<ClashService>) {
        // Waits until the service has called stopSelf. Destroy then runs onDestroy, and idling the
        // main looper runs anything it posted, so later assertions on events or the notification
        // see the end state.
        waitFor { shadowOf(service.get()).isStoppedBySelf }
        service.destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** As the home screen asks, from a coroutine while the main looper runs. */
    private fun queryGroup(): ProxyGroup {
        // The query runs on Dispatchers.IO, which leaves the main looper free. The test polls
        // until the query completes and only then awaits, so runBlocking returns at once with the
        // result.
        val query = GlobalScope.async(Dispatchers.IO) { withClash { queryProxyGroup("auto", ProxySort.Default) } }
        waitFor { query.isCompleted }
        return runBlocking { query.await() }
    }

    @Test
    fun serviceLoadsConfigurationAnswersTheGroupAndUploadsEachProxyChange() {
        val service = startWith("""
            proxies:
              - {name: down, type: ss, server: 127.0.0.1, port: $downPort}
              - {name: up, type: ss, server: 127.0.0.1, port: ${upProxy.localPort}}
            proxy-groups:
              - {name: auto, type: url-test, proxies: [down, up], interval: 1}
        """.trimIndent())
        // Waits for the profile name set in startWith and for exactly one "started" event before
        // binding.
        waitFor { StatusProvider.currentProfile == "Tokyo" && events == listOf("started") }

        // From here on, a bindService for ClashService is answered with this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ClashService::class.java), service.get().onBind(null))
        // The url-test group has interval 1. "down" has no listener and "up" has one, so the first
        // connect log names "up" and the queried group reports "up" as its current proxy.
        waitFor { api.logs("client_connect_log").isNotEmpty() }
        assertEquals("up", api.logs("client_connect_log")[0]["proxy"])
        val group = queryGroup()
        assertEquals("up", group.now)
        assertEquals(listOf("down", "up"), group.proxies.map { it.name })

        // Swaps which proxy answers: "up" loses its listener and a new one takes downPort, so a
        // second connect log naming "down" is expected.
        upProxy.close()
        upProxy = ServerSocket(downPort, 50, loopback)
        waitFor { api.logs("client_connect_log").size > 1 }
        assertEquals("down", api.logs("client_connect_log")[1]["proxy"])

        stopClashService(app)
        stopped(service)
        // A stop the app asked for carries no cause.
        assertEquals(listOf("started", "stopped:null"), events)
    }

    @Test
    fun configurationTheCoreCannotLoadEndsInTheLoadError() {
        // The group names a proxy that the config never defines. The service still reports
        // "started", then stops with the core's load error as the cause.
        val service = startWith("proxy-groups:\n  - {name: auto, type: select, proxies: [missing]}")
        stopped(service)
        assertEquals(listOf("started", "stopped:proxy group auto: proxy missing not found"), events)
    }

    /**
     * A getter, so the port is read from the current upProxy at each use.
     */
    private val oneProxy get() = "proxies:\n  - {name: up, type: ss, server: 127.0.0.1, port: ${upProxy.localPort}}\n" +
        "proxy-groups:\n  - {name: auto, type: select, proxies: [up]}"

    /**
     * Reads the status notification posted under id 10001; this is null once the notification has
     * been cancelled.
     */
    private fun statusNotification() = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(10001)

    @Test
    fun statusNotificationShowsTheSpeedsWhileConnectedAndGoesAtTheStop() {
        val service = startWith(oneProxy)
        // Inflates the notification's RemoteViews and waits until the content line shows a speed
        // with an upload arrow.
        waitFor { statusNotification()?.contentView?.apply(app, null)?.findViewById<TextView>(R.id.content_tv)?.text?.contains("↑") == true }
        assertEquals("Tokyo", statusNotification().contentView.apply(app, null).findViewById<TextView>(R.id.title_tv).text)
        assertEquals(10001, shadowOf(service.get()).lastForegroundNotificationId)
        stopClashService(app)
        stopped(service)
        assertNull(statusNotification())
    }

    @Test
    fun connectionInfoUploadAfterTheSessionCarriesItsDuration() {
        val service = startWith(oneProxy)
        // Waits until the traffic collector has counted some session time, so the later upload has
        // a nonzero duration.
        waitFor { BackgroundApp.backgroundApp.ovTrafficCollectManager.durationTime > 0 }
        stopClashService(app)
        stopped(service)
        // as the connection test and the home screen leave them at the disconnect
        BackgroundApp.backgroundApp.appPref.apply { protoNameConnected = "auto"; httpSuccess = 1; httpDuration = 80 }
        // With those preferences in place, this check posts to connection-info, and total_duration
        // must carry the counted session time.
        BackgroundApp.backgroundApp.connectionPassProcessNetwork.checkAndSummitConnection()
        waitFor { api.posted.any { it.first == "/api/2/log/connection-info" } }
        assertTrue(api.posted.first { it.first == "/api/2/log/connection-info" }.second["total_duration"].asLong > 0)
    }
}
