/*
 * Extension helpers for system bars and the soft keyboard. They detect a navigation bar by
 * comparing full and usable display size, read bar heights from platform dimension resources, and
 * toggle fullscreen or translucent bars. On newer APIs the toggles use decor-view
 * systemUiVisibility flags and on older ones window flags. When setTranslucent is enabled it saves
 * the original bar colours as decor-view tags, and a later call with enable false restores them
 * from those tags. A disable without an earlier enable therefore leaves the colours as they are.
 */
package fast.free.vpn.unblock.speedvpn.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import fast.free.vpn.unblock.speedvpn.App
import fast.free.vpn.unblock.speedvpn.BuildEnv
import fast.free.vpn.unblock.speedvpn.R

/**
 * Indicate whether device has navigation bar.
 */
@SuppressLint("ObsoleteSdkInt")
fun Activity.checkHasNavigationBar(): Boolean {
    // getRealMetrics exists only above API 16. On older devices dm keeps its zero width and
    // height, both differences below are negative, and the function returns false.
    val display = this.windowManager.defaultDisplay
    val dm = DisplayMetrics()
    if (Build.VERSION.SDK_INT > 16) {
        display.getRealMetrics(dm)
    }
    val realWidth = dm.widthPixels
    val realHeight = dm.heightPixels
    val dm2 = DisplayMetrics()
    display.getMetrics(dm2)
    val showWidth = dm2.widthPixels
    val showHeight = dm2.heightPixels
    // getMetrics excludes system decorations, so a gap means a bar takes space. For example, a
    // real height of 2340 and a usable height of 2214 give 126 > 0, which returns true. A bar on
    // the side shows up as a width gap instead.
    return (realWidth - showWidth > 0) || (realHeight - showHeight > 0)
}

/**
 * Get bottom navigation bar height.
 */
fun Context.getNavigationBarHeight(): Int {
    var navigationBarHeight = 0
    // getIdentifier returns 0 when the resource is absent, so the result falls back to 0. The
    // value is in pixels and comes from the resource whether or not the bar is currently shown.
    val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    if (resourceId > 0) {
        navigationBarHeight = resources.getDimensionPixelSize(resourceId)
    }
    return navigationBarHeight
}

/**
 * Get top status bar height.
 */
fun Context.getStatusBarHeight(): Int {
    var statusBarHeight = 0
    // Same lookup as the navigation bar height: 0 when the platform dimension is missing,
    // otherwise its size in pixels.
    val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
        statusBarHeight = resources.getDimensionPixelSize(resourceId)
    }
    return statusBarHeight
}

fun Context.isOpenKeyboard(): Boolean {
    val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // isActive with no arguments reports whether any view is active for the input method. It does
    // not measure whether the keyboard is actually visible.
    return manager.isActive
}

/**
 * On API 19 and up, the three immersive flags are ORed into the existing flags, and disabling
 * clears only those bits with an inverted mask, so other visibility bits are kept. Below 19 only
 * FLAG_FULLSCREEN is toggled.
 */
fun Window.setFullScreen(enable: Boolean) {
    if (Build.VERSION.SDK_INT >= 19) {
        decorView.systemUiVisibility = if (enable) {
            decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else {
            decorView.systemUiVisibility and (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION).inv()
        }
    } else {
        if (enable) {
            addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }
}

/**
 * Returns false below API 19, where nothing is changed, and true otherwise. When the last argument
 * is omitted, the default colour is read from App.app's resources on each call.
 */
fun Window.setTranslucent(
    enable: Boolean = true,
    statusBar: Boolean = true,
    navigationBar: Boolean = true,
    navigationBarColorUse: Int = App.app.resources.getColor(R.color.main_bg_color)
) : Boolean {
    if (Build.VERSION.SDK_INT < 19) return false
    if (Build.VERSION.SDK_INT >= 21) {
        var systemUiVisibility = decorView.systemUiVisibility
        if (enable) {
            systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        //状态栏
        if (statusBar) {
            if (enable) {
                // The colour is saved only when no tag exists yet, so a repeated enable does not
                // overwrite the saved colour with the transparent one set next.
                if (decorView.getTag(R.id.tag_status_bar_color) == null) {
                    decorView.setTag(R.id.tag_status_bar_color, statusBarColor)
                }
                statusBarColor = Color.TRANSPARENT
                // A value of 1 adds LAYOUT_STABLE and a value of 2 adds LIGHT_STATUS_BAR; any
                // other value adds neither.
                when (BuildEnv.Version()) {
                    1 -> {
                        systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    }
                    2 -> {
                        systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                }
            } else {
                // Restores the colour saved by an earlier enable. Only LAYOUT_STABLE is cleared
                // here, so LAYOUT_FULLSCREEN and LIGHT_STATUS_BAR from an enable stay set.
                val color = decorView.getTag(R.id.tag_status_bar_color)
                if (color != null) {
                    statusBarColor = color as Int
                }
                systemUiVisibility = (systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_STABLE.inv())
            }
        }
        //导航栏
        if (navigationBar) {
            if (enable) {
                if (decorView.getTag(R.id.tag_navigation_bar_color) == null) {
                    decorView.setTag(R.id.tag_navigation_bar_color, navigationBarColor)
                }
                navigationBarColor = Color.TRANSPARENT
                systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                // The disable branch below does not clear FLAG_LAYOUT_NO_LIMITS, so it stays set
                // after an enable.
                setFlags( WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS )
            } else {
                val color = decorView.getTag(R.id.tag_navigation_bar_color)
                if (color != null) {
                    navigationBarColor = color as Int
                }
                systemUiVisibility = systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION.inv()
            }
        }else{
            // When navigationBar is false, the bar gets navigationBarColorUse whatever enable is,
            // and no colour tag is saved.
            navigationBarColor = navigationBarColorUse
        }
        // All flag changes are built in a local variable and written to the decor view once at the
        // end.
        decorView.systemUiVisibility = systemUiVisibility
    } else {
        // API 19 and 20 path: only the translucent window flags for the requested bars are added
        // or cleared. No colours are saved or restored here.
        var flags = 0
        if (statusBar) {
            flags = flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        }
        if (navigationBar) {
            flags = flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        }
        if (enable) {
            addFlags(flags)
        } else {
            clearFlags(flags)
        }
    }
    return true
}

/**
 * Show or hide the soft keyboard for the target view.
 */
fun Context.switchKeyboard(target: View, open: Boolean) {
    val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    if (open) {
        manager.showSoftInput(target, 0)
    } else {
        // Hiding uses the target's window token, so the target must be attached to a window for
        // this call to act on it.
        manager.hideSoftInputFromWindow(target.windowToken, 0)
    }
}
