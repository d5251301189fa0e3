/*
 * Shows a reward-video tip dialog whose OK and cancel buttons run optional callbacks through
 * throttled click handlers; the caller assigns those callbacks in the init lambda passed to the
 * constructor.
 */
package fast.free.vpn.unblock.speedvpn.ui.widget.dialog

import android.content.Context
import android.widget.TextView
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.utils.throttleClicks

class TipWatchRewardVideoDialog(context: Context, init: TipWatchRewardVideoDialog.() -> Unit) :
    BaseTipDialog(context) {
    var confirmCb: (() -> Unit)? = null
    var cancelCb: (() -> Unit)? = null

    init {
        setContentView(R.layout.dialog_tip_watch_reward_video)

        initDialog()
        findViewById<TextView>(R.id.bt_ok).throttleClicks {
            confirmCb?.invoke()
        }
        findViewById<TextView>(R.id.bt_cancel).throttleClicks {
            cancelCb?.invoke()
        }
        // Runs the caller's setup last; the click handlers read the callbacks only when clicked,
        // so values set here take effect.
        init.invoke(this)
    }
}
