/*
 * Shows a settings screen that opens the language and about screens, toggles connecting at start,
 * and lets the user pick a connection protocol from a dialog. The chosen protocol lives as a
 * string in appPreferences.protoConnect. showProtocol turns that string into the label on the
 * screen, and protocolNameToProtocolId turns it into a dialog row id so updateSelectedUI can
 * highlight that row. Picking a row stores its string and refreshes the label, so the stored
 * strings, the row ids and the label cases must stay in step.
 */
package fast.free.vpn.unblock.speedvpn.ui.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.appbar.AppBarLayout
import com.kyleduo.switchbutton.SwitchButton
import fast.free.vpn.unblock.speedvpn.BuildEnv
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.ui.BaseActivity
import fast.free.vpn.unblock.speedvpn.ui.about.AboutActivity
import fast.free.vpn.unblock.speedvpn.ui.home.HomeActivity
import fast.free.vpn.unblock.speedvpn.ui.language.SetLanguageActivity
import fast.free.vpn.unblock.speedvpn.ui.widget.dialog.ProtocolDialog
import fast.free.vpn.unblock.speedvpn.utils.throttleClicks
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.startActivity

class SettingActivity : BaseActivity() {

    /**
     * Holds the dialog built by the latest showDialogProtocol call. It stays null until the
     * protocol row is first clicked, and onDestroy and the cancel branch both check it.
     */
    var protocolDialog: ProtocolDialog? = null

    /**
     * Sets the language label from the stored code. A code matching none of the five branches
     * leaves the label text as it was.
     */
    fun cacheLanguageInSetting() {
        when (appPreferences.selectCode) {
            "bn" -> {
                findViewById<TextView>(R.id.tv_language_flag).text = "বাংলা (Bengali)"
            }
            "en" -> {
                findViewById<TextView>(R.id.tv_language_flag).text = "English"
            }
            "hi" -> {
                findViewById<TextView>(R.id.tv_language_flag).text = "हिंदी (Hindi)"
            }
            "mr" -> {
                findViewById<TextView>(R.id.tv_language_flag).text = "मराठी (marathi)"
            }
            "te" -> {
                findViewById<TextView>(R.id.tv_language_flag).text = "తెలుగు(Telugu)"
            }
        }
    }

    /**
     * Closes this screen; onBackPressed calls it before the default back handling runs.
     */
    fun flushed() {
        finish()
    }

    override fun onBackPressed() {
        flushed()
        super.onBackPressed()
    }

    /**
     * Runs on every return to this screen, so a language code stored while another screen was in
     * front shows here at once.
     */
    override fun onResume() {
        super.onResume()
        cacheLanguageInSetting()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        // Must come after setContentView, since it looks up protocol_selected in the layout. This
        // fills the label before the screen first appears.
        showProtocol()

        setToolbar(
            toolbar = findViewById<ConstraintLayout>(R.id.toolbar),
            frameTitle = findViewById<FrameLayout>(R.id.frameTitle),
            appbarLayout = findViewById<AppBarLayout>(R.id.appbar_layout),
            isShowLeftButton = true,
            isShowElevation = true
        )

        findViewById<View>(R.id.toolbar_view).throttleClicks {
            startActivity<HomeActivity>()
        }

        findViewById<ConstraintLayout>(R.id.cl_language).throttleClicks {
            startActivity<SetLanguageActivity>()
        }

        findViewById<ConstraintLayout>(R.id.cl_about).throttleClicks {
            startActivity<AboutActivity>()
        }

        findViewById<ConstraintLayout>(R.id.cl_protocol).throttleClicks {
            // Logs the click, then opens the dialog with the current stored string so that row
            // starts highlighted.
            commonLog.logEvent("protocol_click")
            showDialogProtocol(appPreferences.protoConnect)
        }

        // The saved state is applied before the listener below is attached, so loading it never
        // writes back. Each later toggle stores the new value at once.
        findViewById<SwitchButton>(R.id.switch_button_connect_when_start)
            .setCheckedImmediatelyNoEvent(appPreferences.isConnectWhenStart)
        findViewById<SwitchButton>(R.id.switch_button_connect_when_start).setOnCheckedChangeListener { _, isSelect ->
            appPreferences.isConnectWhenStart = isSelect
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any dialog still showing together with the activity.
        protocolDialog?.dismiss()
    }

    /**
     * Builds a new ProtocolDialog on each call, replacing the field. The block gets the dialog and
     * wires its six protocol rows to the selection logic.
     */
    fun showDialogProtocol(protocolName: String) {
        protocolDialog = ProtocolDialog(this) { dialog ->
            val views = arrayOf(
                    dialog.findViewById<ConstraintLayout>(R.id.cl_auto_select),
                    dialog.findViewById<ConstraintLayout>(R.id.cl_game_mode_select),
                    dialog.findViewById<ConstraintLayout>(R.id.ssw),
                    dialog.findViewById<ConstraintLayout>(R.id.tcp),
                    dialog.findViewById<ConstraintLayout>(R.id.openvpn),
                    dialog.findViewById<ConstraintLayout>(R.id.cl_trojan)
            )

            // Loaded once per dialog and shared by all rows.
            val scaleAnimation =
                AnimationUtils.loadAnimation(dialog.context, R.anim.scale)

            // Highlights the row for the stored string. For example, "GTS" maps to
            // cl_game_mode_select, and an unknown string falls back to the auto row.
            updateSelectedUI(
                views,
                scaleAnimation,
                protocolNameToProtocolId(protocolName)
            )

            // Receives the id of a clicked view. updateSelectedUI runs first for any id, so an id
            // outside the six rows, such as btn_cancel, puts every row in its normal look. A row
            // id stores its string; for example, tcp stores "SS", which showProtocol then shows as
            // R.string.tcp.
            dialog.callback = { id ->
                updateSelectedUI(views, scaleAnimation, id)
                when (id) {
                    R.id.cl_auto_select -> {
                        appPreferences.protoConnect = "auto"
                    }
                    R.id.cl_trojan -> {
                        appPreferences.protoConnect = "Trojan"
                    }
                    R.id.openvpn -> {
                        appPreferences.protoConnect = "Openvpn"
                    }

                    R.id.tcp -> {
                        appPreferences.protoConnect = "SS"
                    }
                    R.id.cl_game_mode_select -> {
                        appPreferences.protoConnect = "GTS"
                    }

                    R.id.ssw -> {
                        appPreferences.protoConnect = "SSW"
                    }
                    // Hides the dialog and restarts this screen as a fresh SettingActivity with no
                    // transition animation. The stored protocol is left unchanged.
                    R.id.btn_cancel -> {
                        if (protocolDialog != null && protocolDialog!!.isShowing()) {
                            protocolDialog!!.hide()
                            val intent = Intent(this, SettingActivity::class.java)
                            startActivity(intent)
                            finish()
                            overridePendingTransition(0, 0)
                        }
                    }
                }
                showProtocol()
            }
        }
        // Skips show when the dialog is already on screen.
        if (!protocolDialog!!.isShowing) protocolDialog!!.show()
    }

    /**
     * Any unknown or unset value shows the auto title, the same fallback that
     * protocolNameToProtocolId uses. "SSW" is set as literal text rather than a string resource.
     */
    fun showProtocol() {
        when (appPreferences.protoConnect) {
            "Trojan" -> {
                findViewById<TextView>(R.id.protocol_selected).text =
                    getString(R.string.trojan_title)
            }
            "SS" -> {
                findViewById<TextView>(R.id.protocol_selected).text = getString(R.string.tcp)
            }
            "GTS" -> {
                findViewById<TextView>(R.id.protocol_selected).text =
                    getString(R.string.game_mode)
            }
            "SSW" -> {
                findViewById<TextView>(R.id.protocol_selected).text = "SSW"
            }
            "auto" -> {
                findViewById<TextView>(R.id.protocol_selected).text =
                    getString(R.string.auto_title)
            }
            "Openvpn" -> {
                findViewById<TextView>(R.id.protocol_selected).text =
                    getString(R.string.openvpn_title)
            }
            else -> {
                findViewById<TextView>(R.id.protocol_selected).text =
                    getString(R.string.auto_title)
            }
        }
    }

    /**
     * Reverses the strings the dialog callback writes. "auto" and any unlisted string both map to
     * cl_auto_select.
     */
    private fun protocolNameToProtocolId(protocolName: String) =
        when (protocolName) {
            "Trojan" -> R.id.cl_trojan
            "SS" -> R.id.tcp
            "GTS" -> R.id.cl_game_mode_select
            "SSW" -> R.id.ssw
            "Openvpn" -> R.id.openvpn
            else -> R.id.cl_auto_select
        }

    /**
     * Styles each row through its first child, which must be an ImageView or the cast throws
     * ClassCastException. Only the row whose id equals selectedId gets the selected icon and plays
     * scaleAnimation; every other row gets the normal icon.
     */
    private fun updateSelectedUI(
        views: Array<ConstraintLayout>,
        scaleAnimation: Animation?,
        selectedId: Int
    ) {
        // With 1, both the icon and the row background switch between selected and normal. With 2,
        // only the icon changes and the background stays white. Any other value leaves the rows
        // unstyled.
        when (BuildEnv.Version()) {
            1 -> {
                for (v in views) {
                    if (v.id == selectedId) {
                        val ivSelected = v.getChildAt(0) as ImageView
                        ivSelected.setImageResource(R.drawable.ic_apps_using_vpn_selected)
                        ivSelected.startAnimation(scaleAnimation)
                        v.backgroundResource = R.drawable.ic_protocol_selected_bg
                    } else {
                        val ivSelected = v.getChildAt(0) as ImageView
                        ivSelected.setImageResource(R.drawable.ic_apps_using_vpn_normal)
                        v.backgroundResource = R.drawable.ic_protocol_normal_bg
                    }
                }
            }

            2 -> {
                for (v in views) {
                    if (v.id == selectedId) {
                        val ivSelected = v.getChildAt(0) as ImageView
                        ivSelected.setImageResource(R.drawable.ic_menu_protocol_selected)
                        ivSelected.startAnimation(scaleAnimation)
                        v.backgroundResource = R.color.white
                    } else {
                        val ivSelected = v.getChildAt(0) as ImageView
                        ivSelected.setImageResource(R.drawable.ic_menu_protocol_normal)
                        v.backgroundResource = R.color.white
                    }
                }
            }
        }

    }

}
