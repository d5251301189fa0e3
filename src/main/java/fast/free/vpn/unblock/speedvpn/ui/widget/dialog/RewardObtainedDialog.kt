/*
 * Confirms an obtained reward with a single OK button that calls confirmCb. The init lambda runs
 * after the handler is attached and can set that callback.
 */
package fast.free.vpn.unblock.speedvpn.ui.widget.dialog

import android.content.Context
import android.widget.TextView
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.utils.throttleClicks

class RewardObtainedDialog(context: Context, init: RewardObtainedDialog.() -> Unit) :
    BaseTipDialog(context) {

    var confirmCb: (() -> Unit)? = null

    init {
        setContentView(R.layout.dialog_reward_obtained)
        initDialog()
        findViewById<TextView>(R.id.bt_ok).throttleClicks {
            confirmCb?.invoke()
        }
        init.invoke(this)
    }
}
