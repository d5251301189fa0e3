package fast.free.vpn.unblock.speedvpn.ui.home

import fast.free.vpn.unblock.speedvpn.ui.BaseActivity
import fast.free.vpn.unblock.speedvpn.ui.widget.dialog.RewardAccessFailedDialog
import fast.free.vpn.unblock.speedvpn.ui.widget.dialog.RewardAdFailedDialog
import fast.free.vpn.unblock.speedvpn.ui.widget.dialog.RewardInProcessDialog

/** The reward check's dialogs: each one's button closes the screen that waits for the reward. */
interface LocalRewardAction {
    var rewardInProcessDialog: RewardInProcessDialog?

    /** Retries left while the server has not confirmed the reward yet. */
    var pollTime: Int

    fun showRewardAccessFailedDialog() = withAction {
        if (isFinishing) return@withAction
        dialogList.add(RewardAccessFailedDialog(this) {
            confirmCb = {
                dismiss()
                finish()
            }
            show()
        })
    }

    fun networkConnectFailedTipsDialog() = withAction {
        if (isFinishing) return@withAction
        dialogList.add(RewardAdFailedDialog(this) {
            getItNowButton = {
                dismiss()
                finish()
            }
            show()
        })
    }

    private fun withAction(block: BaseActivity.() -> Unit) {
        if (this is BaseActivity) {
            block()
        }
    }
}
