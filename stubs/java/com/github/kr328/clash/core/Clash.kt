/*
 * Stand-in for the clash core (a native Go library, not served). It reads the YAML
 * configuration it is given and answers group queries from its `proxies` and `proxy-groups`.
 * Its health check measures a TCP connect to each proxy's server, points each url-test group at
 * the fastest reachable proxy and each fallback group at the first reachable one, and tells its
 * subscribers the group's name. It runs no proxy.
 */
package com.github.kr328.clash.core

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import java.io.File
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object Clash {
    private class Group(val name: String, val type: String, val members: List<String>, val interval: Long) {
        @Volatile
        var now: String = members.firstOrNull() ?: ""
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mapper = ObjectMapper(YAMLFactory())
    private val servers = ConcurrentHashMap<String, InetSocketAddress>()
    private val delays = ConcurrentHashMap<String, Int>()
    private val subscribers = CopyOnWriteArrayList<Channel<String>>()

    @Volatile
    private var groups: Map<String, Group> = emptyMap()
    private var healthChecks: List<Job> = emptyList()

    fun load(file: File): Deferred<Unit> = scope.async {
        val root: JsonNode = mapper.readTree(file)
            ?: throw IllegalArgumentException("empty configuration")
        val proxies = root["proxies"]?.associate { p ->
            p.text("name") to InetSocketAddress.createUnresolved(p.text("server"), p["port"]?.asInt() ?: 0)
        } ?: emptyMap()
        val loaded = root["proxy-groups"]?.map { g ->
            val members = g["proxies"]?.map { it.asText() } ?: emptyList()
            members.firstOrNull { it !in proxies && it != "DIRECT" && it != "REJECT" }?.let {
                throw IllegalArgumentException("proxy group ${g.text("name")}: proxy $it not found")
            }
            Group(g.text("name"), g.text("type"), members, g["interval"]?.asLong() ?: 300L)
        } ?: throw IllegalArgumentException("configuration without proxy-groups")

        synchronized(this@Clash) {
            healthChecks.forEach { it.cancel() }
            servers.clear()
            servers.putAll(proxies)
            delays.clear()
            groups = loaded.associateBy { it.name }
            healthChecks = loaded.filter { it.type == "url-test" || it.type == "fallback" }
                .map { g ->
                    scope.launch {
                        while (isActive) {
                            healthCheck(g)
                            delay(g.interval * 1000)
                        }
                    }
                }
        }
    }

    fun queryGroup(name: String, sort: ProxySort): ProxyGroup {
        val g = groups[name] ?: return ProxyGroup(name, "", "", emptyList())
        return ProxyGroup(g.name, g.type, g.now, g.members.map { Proxy(it, delays[it] ?: 0) })
    }

    fun subscribeHealthCheck(): ReceiveChannel<String> {
        val channel = Channel<String>(Channel.UNLIMITED)
        subscribers += channel
        channel.invokeOnClose { subscribers -= channel }
        return channel
    }

    fun forceGc() {
        System.gc()
    }

    private fun healthCheck(g: Group) {
        val tested = g.members.map { it to connectDelay(servers[it]) }
        tested.forEach { (name, ms) -> delays[name] = ms }
        val reachable = tested.filter { it.second > 0 }
        val best = if (g.type == "url-test") reachable.minByOrNull { it.second } else reachable.firstOrNull()
        if (best != null) g.now = best.first
        subscribers.forEach { it.trySend(g.name) }
    }

    /** Milliseconds to connect (at least 1), or -1 when the server does not answer. */
    private fun connectDelay(address: InetSocketAddress?): Int {
        if (address == null) return -1
        val start = System.nanoTime()
        return try {
            // This stub times only a plain TCP connect to the proxy's own server and ignores any
            // url a group sets, unlike Clash, whose url-test and fallback checks time an HTTP
            // request to the group's url sent through the proxy.
            Socket().use { it.connect(InetSocketAddress(address.hostString, address.port), 5000) }
            maxOf(1, ((System.nanoTime() - start) / 1_000_000).toInt())
        } catch (e: Exception) {
            -1
        }
    }

    private fun JsonNode.text(field: String): String =
        this[field]?.asText() ?: throw IllegalArgumentException("missing $field")
}
