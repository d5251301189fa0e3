/*
 * A bottom-anchored selection sheet whose rows each report their own view id through one
 * caller-supplied callback. The constructor builds the full-width layout and then runs the init
 * lambda, so the caller can set callback there. The row click handlers are attached only in
 * onCreate, which Dialog runs when the sheet is first shown.
 */
package fast.free.vpn.unblock.speedvpn.ui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.utils.throttleClicks

class ProtocolDialog(context: Context, init: (ProtocolDialog) -> Unit) :
    Dialog(context, R.style.ProtocolDialog) {

    /**
     * Receives the id of the clicked row, and while it is null clicks are ignored. Selecting a row
     * does not dismiss the sheet here, so the receiver decides that.
     */
    var callback: ((aclType: Int) -> Unit)? = null

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_protocol_select, null)
        setContentView(contentView)
        // Stretches the root to the screen width in pixels, so the sheet spans the whole bottom
        // edge.
        contentView.layoutParams = contentView.layoutParams.apply {
            width = context.resources.displayMetrics.widthPixels
        }
        window?.setGravity(Gravity.BOTTOM)
        setCanceledOnTouchOutside(true)
        window?.setWindowAnimations(R.style.ProtocolDialog_Animation)
        // Runs last, after the window is configured, so the caller gets a fully built dialog.
        init.invoke(this)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initMenuClick()
    }

    // The id of the clicked row is passed on as the selected type
    fun dealClick(aclType: Int) {
        callback?.invoke(aclType)
    }

    fun initMenuClick() {
        // The title confirm row closes the sheet: it reports the cancel id.
        findViewById<ConstraintLayout>(R.id.cl_protocol_title_ok).throttleClicks {
            dealClick(R.id.btn_cancel)
        }

        findViewById<ConstraintLayout>(R.id.cl_auto_select).throttleClicks {
            dealClick(R.id.cl_auto_select)
        }

        findViewById<ConstraintLayout>(R.id.cl_game_mode_select).throttleClicks {
            dealClick(R.id.cl_game_mode_select)
        }

        findViewById<ConstraintLayout>(R.id.ssw).throttleClicks {
            dealClick(R.id.ssw)
        }

        findViewById<ConstraintLayout>(R.id.tcp).throttleClicks {
            dealClick(R.id.tcp)
        }

        findViewById<ConstraintLayout>(R.id.openvpn).throttleClicks {
            dealClick(R.id.openvpn)
        }

        findViewById<ConstraintLayout>(R.id.cl_trojan).throttleClicks {
            dealClick(R.id.cl_trojan)
        }
    }
}
