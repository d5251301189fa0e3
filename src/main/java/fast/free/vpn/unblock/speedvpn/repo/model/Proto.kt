/*
 * Defines the protocol name strings, with a nested set of GTS transport variants.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

object Proto {
    const val ss = "SS"
    const val ssw = "SSW"
    const val trojan = "Trojan"
    /**
     * Unlike the other names, this one is lowercase.
     */
    const val auto = "auto"
    const val openvpn = "Openvpn"
    const val http = "HTTP"
    const val gts = "GTS"

    // All types that require network speed are collected here.
    val needNetworkSpeedTypes = arrayOf(gts, ss, ssw, trojan)

    /**
     * Each variant shares the gts- prefix and names a TCP, UDP or KCP transport.
     */
    object GtsProto {
        const val gtsTcp = "gts-tcp"
        const val gtsUdp = "gts-udp"
        const val gtsKcp = "gts-kcp"
    }
}
