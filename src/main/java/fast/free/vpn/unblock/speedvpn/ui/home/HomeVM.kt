package fast.free.vpn.unblock.speedvpn.ui.home

import android.widget.TextView
import fast.free.vpn.unblock.speedvpn.R

/** The home screen's connection info: the IP of the server in use. */
class HomeVM(val activity: HomeActivity) {
    fun updateIpInfo(ip: String) {
        activity.findViewById<TextView>(R.id.tv_ip).text = ip
    }
}
