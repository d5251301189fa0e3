/*
 * Lets the user pick one of five connection-protocol strings, saves it to
 * appPreferences.protoConnect and marks the chosen row's icon as selected while the other four
 * show the normal icon. onCreate inflates the layout and sets up the toolbar, initView binds each
 * row to its string, and initData restores the saved choice. Every change goes through
 * setProtocol, which writes the preference before redrawing the icons, so the stored value and the
 * screen stay in step.
 */
package fast.free.vpn.unblock.speedvpn.ui

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.appbar.AppBarLayout

import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.image.ImageLoader
import fast.free.vpn.unblock.speedvpn.utils.throttleClicks

class ProtocolActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_protocol)
        setToolbar(
            findViewById<ConstraintLayout>(R.id.toolbar),
            findViewById<FrameLayout>(R.id.frameTitle),
            isImmersive = true,
            appbarLayout = findViewById<AppBarLayout>(R.id.appbar_layout),
            isShowBackBtn = true
        )
        // initData runs after the click handlers are bound, and only sets icons and rewrites the
        // stored value, so swapping these two calls would not change the first screen.
        initView()
        initData()
    }

    fun initView() {
        // Each row passes a fixed, case-sensitive string that must match a branch in changeSelect
        // exactly; for example "OpenVPN" instead of "Openvpn" would be saved but would leave every
        // icon unchanged.
        findViewById<ConstraintLayout>(R.id.cl_openvpn_select).throttleClicks {
            setProtocol("Openvpn")
        }
        findViewById<ConstraintLayout>(R.id.cl_game_mode_select).throttleClicks {
            setProtocol("GTS")
        }
        findViewById<ConstraintLayout>(R.id.cl_ssw_select).throttleClicks {
            setProtocol("SSW")
        }
        findViewById<ConstraintLayout>(R.id.cl_ss_select).throttleClicks {
            setProtocol("SS")
        }
        findViewById<ConstraintLayout>(R.id.cl_auto_select).throttleClicks {
            setProtocol("auto")
        }
    }

    fun initData() {
        // The stored value goes through setProtocol, so it is written back unchanged. If it
        // matches none of the five strings, for example when nothing has been saved yet,
        // changeSelect has no matching branch and the layout's default icons remain.
        setProtocol(appPreferences.protoConnect)
    }

    fun setProtocol(protocol: String) {
        // The preference is written before the icons change, so anything reading protoConnect
        // afterwards sees the choice shown on screen.
        appPreferences.protoConnect = protocol
        changeSelect(protocol)
    }

    /**
     * Each branch sets all five icons with exactly one selected, so the earlier mark is cleared
     * without tracking it. For example, tapping the SS row after Openvpn sets iv_select_ov to
     * normal and iv_select_ss to selected. A null or unknown value matches no branch and does
     * nothing.
     */
    fun changeSelect(protocol: String?) {
        when (protocol) {
            "Openvpn" -> {
                ImageLoader.loadImageFromResId(findViewById<ImageView>(R.id.iv_select_ov),R.drawable.ic_apps_using_vpn_selected)
                ImageLoader.loadImageFromResId(findViewById<ImageView>(R.id.iv_select_game_mode),R.drawable.ic_apps_using_vpn_normal)
                ImageLoader.loadImageFromResId(findViewById<ImageView>(R.id.iv_select_ssw),R.drawable.ic_apps_using_vpn_normal)
                ImageLoader.loadImageFromResId(findViewById<ImageView>(R.id.iv_select_ss),R.drawable.ic_apps_using_vpn_normal)
                ImageLoader.loadImageFromResId(findViewById<ImageView>(R.id.iv_select_auto),R.drawable.ic_apps_using_vpn_normal)
            }
            "GTS" -> {
                ImageLoader.loadImageFromResId(findViewById<ImageView>(R.id.iv_select_ov),R.drawable.ic_apps_using_vpn_normal)
                ImageLoader.loadImageFromResId(findViewById<ImageView>(R.id.iv_select_game_mode),R.drawable.ic_apps_using_vpn_selected)
                ImageLoader.loadImageFromResId(findViewById<ImageView>(R.id.iv_select_ssw),R.drawable.ic_apps_using_vpn_normal)
                ImageLoader.loadImageFromResId(findViewById<ImageView>(R.id.iv_select_ss),R.drawable.ic_apps_using_vpn_normal)
                ImageLoader.loadImageFromResId(findViewById<ImageView>(R.id.iv_select_auto),R.drawable.ic_apps_using_vpn_normal)
            }
            "SSW" -> {
                ImageLoader.loadImageFromResId(findViewById<ImageView>(R.id.iv_select_ov),R.drawable.ic_apps_using_vpn_normal)
                ImageLoader.loadImageFromResId(findViewById<ImageView>(R.id.iv_select_game_mode),R.drawable.ic_apps_using_vpn_normal)
                ImageLoader.loadImageFromResId(findViewById<ImageView>(R.id.iv_select_ssw),R.drawable.ic_apps_using_vpn_selected)
                ImageLoader.loadImageFromResId(findViewById<ImageView>(R.id.iv_select_ss),R.drawable.ic_apps_using_vpn_normal)
                ImageLoader.loadImageFromResId(findViewById<ImageView>(R.id.iv_select_auto),R.drawable.ic_apps_using_vpn_normal)
            }
            "SS" -> {
                ImageLoader.loadImageFromResId(findViewById<ImageView>(R.id.iv_select_ov),R.drawable.ic_apps_using_vpn_normal)
                ImageLoader.loadImageFromResId(findViewById<ImageView>(R.id.iv_select_game_mode),R.drawable.ic_apps_using_vpn_normal)
                ImageLoader.loadImageFromResId(findViewById<ImageView>(R.id.iv_select_ssw),R.drawable.ic_apps_using_vpn_normal)
                ImageLoader.loadImageFromResId(findViewById<ImageView>(R.id.iv_select_ss),R.drawable.ic_apps_using_vpn_selected)
                ImageLoader.loadImageFromResId(findViewById<ImageView>(R.id.iv_select_auto),R.drawable.ic_apps_using_vpn_normal)
            }
            "auto" -> {
                ImageLoader.loadImageFromResId(findViewById<ImageView>(R.id.iv_select_ov),R.drawable.ic_apps_using_vpn_normal)
                ImageLoader.loadImageFromResId(findViewById<ImageView>(R.id.iv_select_game_mode),R.drawable.ic_apps_using_vpn_normal)
                ImageLoader.loadImageFromResId(findViewById<ImageView>(R.id.iv_select_ssw),R.drawable.ic_apps_using_vpn_normal)
                ImageLoader.loadImageFromResId(findViewById<ImageView>(R.id.iv_select_ss),R.drawable.ic_apps_using_vpn_normal)
                ImageLoader.loadImageFromResId(findViewById<ImageView>(R.id.iv_select_auto),R.drawable.ic_apps_using_vpn_selected)
            }
        }
    }
}
