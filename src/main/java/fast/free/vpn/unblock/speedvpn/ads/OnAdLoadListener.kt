/*
 * Callbacks for an ad's load success, load failure with code, click and close.
 */
package fast.free.vpn.unblock.speedvpn.ads

interface OnAdLoadListener {

    fun onLoadedForLog()

    fun onLoaded()

    fun onLoadedFailed(errorCode: Int, errorInfo: ErrorInfo? = null)

    fun onClicked()

    fun onClosed()
}
