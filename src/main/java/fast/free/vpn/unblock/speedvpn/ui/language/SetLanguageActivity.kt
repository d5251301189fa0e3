/*
 * Pairs each language row's view id with its code. onCreate walks those pairs once: it marks the
 * row whose code matches the stored selectCode and gives every row a throttled click that saves
 * its code and finishes. Adding a language therefore needs both a layout row and a map entry.
 */
package fast.free.vpn.unblock.speedvpn.ui.language

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.appbar.AppBarLayout
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.ui.BaseActivity
import fast.free.vpn.unblock.speedvpn.utils.throttleClicks

/** The five languages the settings know (selectCode); a tap stores one and goes back. */
class SetLanguageActivity : BaseActivity() {
    /**
     * Every id here must exist in activity_set_language, because the loop uses the found view
     * without a null check.
     */
    private val languages = mapOf(
        R.id.tv_language_bn to "bn",
        R.id.tv_language_en to "en",
        R.id.tv_language_hi to "hi",
        R.id.tv_language_mr to "mr",
        R.id.tv_language_te to "te"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_language)
        setToolbar(
            findViewById<ConstraintLayout>(R.id.toolbar),
            findViewById<FrameLayout>(R.id.frameTitle),
            appbarLayout = findViewById<AppBarLayout>(R.id.appbar_layout),
            isShowBackBtn = true
        )
        for ((id, code) in languages) {
            val row = findViewById<View>(id)
            // Only the stored code's row is selected; if selectCode holds a code not in this map,
            // no row is.
            row.isSelected = appPreferences.selectCode == code
            // throttleClicks drops taps within 1000 ms of the first one, so a double tap saves and
            // finishes only once.
            row.throttleClicks {
                appPreferences.selectCode = code
                finish()
            }
        }
    }
}
