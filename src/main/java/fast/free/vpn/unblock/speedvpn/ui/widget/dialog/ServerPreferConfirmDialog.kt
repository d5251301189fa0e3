/*
 * A full-screen tip with two choices: the not-now and OK buttons call notNowButton and okButton,
 * and each does nothing while its callback is null. The init lambda runs after both handlers are
 * attached, so callbacks set there are used.
 */
package fast.free.vpn.unblock.speedvpn.ui.widget.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.utils.throttleClicks

class ServerPreferConfirmDialog(context: Context, init: ServerPreferConfirmDialog.() -> Unit) :
    BaseTipDialog(context) {
    var okButton: (() -> Unit)? = null
    var notNowButton: (() -> Unit)? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_cancel_server_prefer, null)
        setContentView(view)

        // Width and height are taken from the display metrics so the layout fills the screen.
        view.layoutParams = view.layoutParams.apply {
            width = context.resources.displayMetrics.widthPixels
            height = context.resources.displayMetrics.heightPixels
        }

        findViewById<TextView>(R.id.bt_server_not_now)?.throttleClicks {
            notNowButton?.invoke()
        }

        findViewById<TextView>(R.id.bt_server_ok).throttleClicks {
            okButton?.invoke()
        }

        init.invoke(this)
    }
}
