package fast.free.vpn.unblock.speedvpn.ui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import fast.free.vpn.unblock.speedvpn.R

/** The tip dialogs' base: no title, a transparent window; initDialog sizes it to its content at full width. */
open class BaseTipDialog(context: Context) : Dialog(context, R.style.TipDialog) {
    fun initDialog() {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
