package fast.free.vpn.unblock.speedvpn.utils

import android.content.Context
import java.net.Inet4Address
import java.net.NetworkInterface

object NetworkUtils {
    /** The hardware address of the interface that holds the device's IPv4 address, "" if none. */
    fun getMacAddressFromIp(context: Context): String {
        val nic = NetworkInterface.getNetworkInterfaces()?.toList().orEmpty().firstOrNull { nic ->
            !nic.isLoopback && nic.hardwareAddress != null && nic.inetAddresses.toList().any { it is Inet4Address }
        } ?: return ""
        return nic.hardwareAddress.joinToString(":") { "%02x".format(it) }
    }
}
