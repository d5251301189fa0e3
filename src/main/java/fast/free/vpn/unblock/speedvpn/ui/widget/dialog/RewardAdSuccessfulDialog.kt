/*
 * A full-screen confirmation tip with one button wired to gotItButton. The handler reads the field
 * when clicked, so a value assigned in the init lambda, which runs last, takes effect.
 */
package fast.free.vpn.unblock.speedvpn.ui.widget.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.utils.throttleClicks

class RewardAdSuccessfulDialog(context: Context, init: RewardAdSuccessfulDialog.() -> Unit) :
    BaseTipDialog(context) {
    var gotItButton: (() -> Unit)? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_reward_ad_successful, null)
        setContentView(view)

        // Both dimensions come from the display metrics, so the layout covers the whole screen.
        view.layoutParams = view.layoutParams.apply {
            width = context.resources.displayMetrics.widthPixels
            height = context.resources.displayMetrics.heightPixels
        }

        findViewById<TextView>(R.id.bt_got_it)?.throttleClicks {
            gotItButton?.invoke()
        }

        init.invoke(this)
    }
}
