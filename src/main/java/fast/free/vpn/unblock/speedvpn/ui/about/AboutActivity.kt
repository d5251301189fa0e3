/*
 * Shows the about layout under the shared title bar. BaseActivity.setToolbar pads the app bar
 * below the status bar, and because isShowBackBtn is set, a tap on the title frame goes back.
 */
package fast.free.vpn.unblock.speedvpn.ui.about

import android.os.Bundle
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.appbar.AppBarLayout
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.ui.BaseActivity

/** The app's name and version; the title goes back. */
class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setToolbar(
            findViewById<ConstraintLayout>(R.id.toolbar),
            findViewById<FrameLayout>(R.id.frameTitle),
            appbarLayout = findViewById<AppBarLayout>(R.id.appbar_layout),
            isShowBackBtn = true
        )
    }
}
