/*
 * Shows a TimeUpSoonDialog on a ConnectionResultActivity and keeps it in that activity's
 * dialogList; each button runs its optional callback, then dismisses.
 */
package fast.free.vpn.unblock.speedvpn.ui.connection_result

import fast.free.vpn.unblock.speedvpn.ui.widget.dialog.TimeUpSoonDialog

interface ConnectionResultAction {

    fun showTimeUpSoonDialog(
        init: TimeUpSoonDialog.() -> Unit,
        onConfirmCb: (() -> Unit)? = null,
        onCancelCb: (() -> Unit)? = null
    ) = withAction {
        if (isFinishing) {
            return@withAction
        }
        dialogList.add(TimeUpSoonDialog(this) {
            // init runs before the button handlers are assigned, so any handlers it sets are
            // replaced.
            init()

            earnTwoHoursButton = {
                onConfirmCb?.invoke()
                dismiss()
            }

            getLaterButton = {
                onCancelCb?.invoke()
                dismiss()
            }

            show()
        })
    }

    /**
     * For any implementer other than ConnectionResultActivity, block never runs and no dialog
     * appears.
     */
    private fun withAction(block: ConnectionResultActivity.() -> Unit) {
        if (this is ConnectionResultActivity) {
            block()
        }
    }
}
