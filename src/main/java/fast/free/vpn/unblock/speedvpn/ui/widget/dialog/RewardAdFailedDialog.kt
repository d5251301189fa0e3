/*
 * A full-screen tip with a single action that calls getItNowButton. The handler reads the field at
 * click time, so the init lambda can set it even though it runs after the handler is attached.
 */
package fast.free.vpn.unblock.speedvpn.ui.widget.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.utils.throttleClicks

class RewardAdFailedDialog(context: Context, init: RewardAdFailedDialog.() -> Unit) :
    BaseTipDialog(context) {
    var getItNowButton: (() -> Unit)? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_reward_ad_failed, null)
        setContentView(view)

        // Sizes the root to the display's width and height in pixels.
        view.layoutParams = view.layoutParams.apply {
            width = context.resources.displayMetrics.widthPixels
            height = context.resources.displayMetrics.heightPixels
        }

        findViewById<TextView>(R.id.get_it_now)?.throttleClicks {
            getItNowButton?.invoke()
        }

        init.invoke(this)
    }
}
