/*
 * A waiting tip with no buttons or callbacks that spins its progress image from the moment the
 * dialog is constructed. The init lambda is optional.
 */
package fast.free.vpn.unblock.speedvpn.ui.widget.dialog

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.widget.ImageView
import fast.free.vpn.unblock.speedvpn.R

class RewardInProcessDialog(context: Context, init: (RewardInProcessDialog.() -> Unit)? = null) :
    BaseTipDialog(context) {

    init {
        setContentView(R.layout.dialog_reward_in_process)
        initDialog()
        val rotationAnim = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.iv_progress),
            "rotation",
            0f,
            360f
        )
        rotationAnim.end()
        // One full 0 to 360 degree turn every 300 ms. A null interpolator gives a constant speed,
        // and infinite repeats keep it turning until the animator is stopped.
        rotationAnim.duration = 300
        rotationAnim.interpolator = null
        rotationAnim.repeatCount = ValueAnimator.INFINITE
        rotationAnim.start()
        init?.invoke(this)
    }
}
