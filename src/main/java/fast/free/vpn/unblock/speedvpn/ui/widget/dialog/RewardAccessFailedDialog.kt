/*
 * A BaseTipDialog with one confirm button that forwards its clicks to confirmCb. The init lambda
 * runs last, so it can set that callback.
 */
package fast.free.vpn.unblock.speedvpn.ui.widget.dialog

import android.content.Context
import android.widget.TextView
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.utils.throttleClicks

class RewardAccessFailedDialog(context: Context, init: RewardAccessFailedDialog.() -> Unit) :
    BaseTipDialog(context) {

    var confirmCb: (() -> Unit)? = null

    init {
        setContentView(R.layout.dialog_reward_access_failed)
        initDialog()
        findViewById<TextView>(R.id.bt_ok).throttleClicks {
            confirmCb?.invoke()
        }
        init.invoke(this)
    }
}
