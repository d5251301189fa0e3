package fast.free.vpn.unblock.speedvpn.ui.home

import android.widget.TextView
import fast.free.vpn.unblock.speedvpn.R

/** The home screen's connection info: the IP of the server in use while connected. */
class HomeVM(val activity: HomeActivity) {
    fun updateIpInfo(ip: String) {
        // a late answer after the disconnect shows nothing
        if (activity.state == 2) activity.findViewById<TextView>(R.id.tv_ip).text = ip
    }

    fun clearIpInfo() {
        activity.findViewById<TextView>(R.id.tv_ip).setText(R.string.no_ip)
    }
}
