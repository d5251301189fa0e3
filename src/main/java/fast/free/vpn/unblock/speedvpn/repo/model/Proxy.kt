/*
 * Holds one proxy server entry parsed by Gson; only name, port and server are non-null, and all
 * other settings are optional.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

import com.google.gson.annotations.SerializedName

/**
 * SerializedName maps the hyphenated keys ws-path, skip-cert-verify and ws-opts to the underscore
 * fields.
 */
data class Proxy(
    val alterId: Int? = null,
    val cipher: String? = null,
    val name: String,
    val network: String? = null,
    val port: Int,
    val server: String,
    val tls: Boolean? = null,
    val type: String? = null,
    val uuid: String? = null,

    val password: String? = null,
    val udp: Boolean? = null,

    @SerializedName("ws-path")
    val ws_path: String? = null,
    val sni: String? = null,
    @SerializedName("skip-cert-verify")
    val skip_cert_verify: Boolean? = null,
    @SerializedName("ws-opts")
    val ws_opts: WsOpts? = null,
)
