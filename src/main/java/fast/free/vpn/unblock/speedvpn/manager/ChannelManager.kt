package fast.free.vpn.unblock.speedvpn.manager

import android.content.Context
import com.dralarex.shadowsocks.FobSs
import com.dralarex.shadowsocks.repo.resource.Resource
import com.google.gson.Gson
import fast.free.vpn.unblock.speedvpn.preferences.AppPreferences
import fast.free.vpn.unblock.speedvpn.repo.ChannelRepository
import fast.free.vpn.unblock.speedvpn.repo.model.BootsInfo
import fast.free.vpn.unblock.speedvpn.repo.model.Config
import fast.free.vpn.unblock.speedvpn.repo.model.ConnectRegionResponse
import fast.free.vpn.unblock.speedvpn.repo.model.InJsonMux
import fast.free.vpn.unblock.speedvpn.repo.model.InJsonSsl
import fast.free.vpn.unblock.speedvpn.repo.model.InJsonWebsocket
import fast.free.vpn.unblock.speedvpn.repo.model.Proto
import fast.free.vpn.unblock.speedvpn.repo.model.ProxyGroups
import fast.free.vpn.unblock.speedvpn.repo.model.Region
import fast.free.vpn.unblock.speedvpn.repo.model.RemoteConnectConfig
import fast.free.vpn.unblock.speedvpn.repo.model.ServerNameIpInfo
import fast.free.vpn.unblock.speedvpn.utils.asYaml
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers

/**
 * The channels (regions with their lines) from the API, the current one (preference channelId,
 * else the first), and the session on a line: its config for the VPN service or for clash.
 */
class ChannelManager(val appPreferences: AppPreferences, val context: Context, val channelRepository: ChannelRepository) {
    private var channels: MutableList<Region> = mutableListOf()

    var connectRegionResponse: ConnectRegionResponse? = null

    fun getChannels(): List<Region> = channels

    fun setChannels(channels: MutableList<Region>) {
        this.channels = channels
    }

    fun getCurrentChannelId(): Int = getCurrentChannel()?.regionId ?: appPreferences.channelId

    fun getCurrentChannel(): Region? =
        channels.firstOrNull { it.regionId == appPreferences.channelId } ?: channels.firstOrNull()

    /** Opens a session on the current channel's selected line (preference lineId), else its first. */
    fun connectCurrentChannel(): Flowable<Resource<ConnectRegionResponse>> {
        val region = getCurrentChannel() ?: return Flowable.error(IllegalStateException("no channel"))
        val line = region.lines.firstOrNull { it.id == appPreferences.lineId } ?: region.lines.first()
        return channelRepository.connectRegion(line.id).doOnNext { res ->
            val data = res.data ?: return@doOnNext
            if (!res.success) return@doOnNext
            connectRegionResponse = data
            appPreferences.boostSession = data.boostSession
            appPreferences.connectedLineId = data.lineID ?: line.id
            appPreferences.serverName = region.region
            FobSs.appPref.lineName = data.lineName ?: ""
        }
    }

    /**
     * The VPN service's config of the session's line: its Trojan server as the Trojan client's JSON,
     * its GTS server as the engine's JSON with the proto ("tcp", "udp", "kcp") of protoName.
     */
    fun getBootsInfo(): BootsInfo? = connectRegionResponse?.let { res ->
        val config: Config? = res.config // Gson may leave it null
        val trojan = config?.trojan?.run {
            Gson().toJson(RemoteConnectConfig(InJsonMux(mux.concurrency, mux.enabled, mux.idleTimeout), listOf(password), server, port,
                "client", InJsonSsl(ssl.sni, ssl.verify), InJsonWebsocket(websocket.enabled, websocket.host, websocket.path)))
        }
        val gts = config?.gts?.let { Gson().toJsonTree(it).asJsonObject.apply { addProperty("proto", res.protoName?.removePrefix("gts-")) }.toString() }
        config?.ss?.let { BootsInfo(it.server, it.password, it.method, it.port, trojan, gts) }
    }

    /** Writes the session's proxies as the clash configuration, with one url-test group over them. */
    fun saveClashConfig() {
        val proxies = connectRegionResponse?.config?.proxies.orEmpty()
        val group = ProxyGroups("auto", proxies.map { it.name }, "url-test", "http://www.gstatic.com/generate_204", 300)
        appPreferences.remoteConfig = Gson().toJson(mapOf("proxies" to proxies, "proxy-groups" to listOf(group))).asYaml() ?: ""
        appPreferences.currentClashGroupName = group.name
        appPreferences.serverNameIpInfo = Gson().toJson(ServerNameIpInfo(proxies.associate { it.name to it.server }))
    }

    fun isGtsTcp(): Boolean = connectRegionResponse?.protoName == Proto.GtsProto.gtsTcp

    /** Ends the session on the server, then runs the callback. */
    fun disconnectServerById(cb: () -> Unit) {
        val session = appPreferences.boostSession
        if (session.isEmpty()) return cb()
        channelRepository.disconnect(session)
            .subscribeOn(Schedulers.io())
            .subscribe({ appPreferences.boostSession = ""; cb() }, { cb() })
    }
}
