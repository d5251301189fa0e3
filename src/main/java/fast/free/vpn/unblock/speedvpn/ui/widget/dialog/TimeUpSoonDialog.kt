/*
 * A full-screen tip showing a countdown text and two buttons, earn_two_hours and get_later, each
 * forwarded to its own nullable callback. The init lambda runs after the handlers are attached, so
 * it can set both callbacks.
 */
package fast.free.vpn.unblock.speedvpn.ui.widget.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.ui.widget.GradientTextView
import fast.free.vpn.unblock.speedvpn.utils.throttleClicks

class TimeUpSoonDialog(context: Context, init: TimeUpSoonDialog.() -> Unit) :
    BaseTipDialog(context) {
    /**
     * Looks the view up again on every read instead of caching it, so reading it before
     * setContentView in init would fail. Callers update its text to show the countdown.
     */
    val countDownTv: TextView
        get() = findViewById<GradientTextView>(R.id.tv_count_down)
    var earnTwoHoursButton: (() -> Unit)? = null
    var getLaterButton: (() -> Unit)? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_time_up_soon, null)
        setContentView(view)

        view.layoutParams = view.layoutParams.apply {
            width = context.resources.displayMetrics.widthPixels
            height = context.resources.displayMetrics.heightPixels
        }

        findViewById<TextView>(R.id.earn_two_hours)?.throttleClicks {
            earnTwoHoursButton?.invoke()
        }

        findViewById<TextView>(R.id.get_later).throttleClicks {
            getLaterButton?.invoke()
        }

        init.invoke(this)
    }
}
