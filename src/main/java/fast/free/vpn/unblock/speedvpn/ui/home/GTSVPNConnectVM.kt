/*
 * Routes HomeActivity.state to the matching status handler whenever dealStatusChanged is called;
 * bind has an empty body, so construction does nothing more.
 */
package fast.free.vpn.unblock.speedvpn.ui.home

class GTSVPNConnectVM(val homeActivity: HomeActivity) {

    init {
        bind()
    }

    fun bind() {

    }

    /**
     * 处理连接状态变化
     */
    fun dealStatusChanged() {
        // States 0 and 4 share dealNotConnected; any value outside 0 to 4 matches no branch and
        // does nothing.
        when (homeActivity.state) {
            1 -> {
                homeActivity.dealConnectingStatus()
            }
            2 -> {
                homeActivity.dealConnectedStatus()
            }
            3 -> {
                homeActivity.dealStoppingStatus()
            }
            0 -> {
                homeActivity.dealNotConnected()
            }
            4 -> {
                homeActivity.dealNotConnected()
            }

        }

    }

}
