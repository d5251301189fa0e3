/*
 * Stateless helpers the app calls on their own: device identity and screen size, time formatting,
 * MD5 and hex encoding, Base64 and YAML conversion, network type and DNS lookup, filtering
 * installed apps, rewriting URIs, and small UI hooks. None of them needs to be called in any
 * particular order. Most read system services or resources from the Context they extend, so
 * callers must pass a live Context. The delayed-post and keyboard helpers also depend on the
 * calling thread's Looper or on the view's layout passes.
 */
package fast.free.vpn.unblock.speedvpn.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Patterns
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.webkit.URLUtil
import android.widget.EditText

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.toBitmap

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper
import com.google.firebase.analytics.FirebaseAnalytics

import fast.free.vpn.unblock.speedvpn.App

import java.net.InetAddress
import java.net.UnknownHostException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.text.Charsets

import org.jetbrains.anko.windowManager

/**
 * Parses the receiver as a JSON tree and writes that same tree back out as YAML; malformed JSON
 * throws out of readTree, since nothing here catches it.
 */
fun String.asYaml(): String? {
    val node: JsonNode = ObjectMapper().readTree(this)
    return YAMLMapper().writeValueAsString(node)
}

inline val Context.countryCode: String
    get() {
        // Takes the region of the configuration's locale, the value Locale.getCountry reports.
        val locale = resources.configuration.locale
        return locale.country
    }

/**
 * Builds a 32-character lowercase hex id by MD5-hashing the concatenation of the serial, a digit
 * string built from Build fields, and ANDROID_ID, so the same device inputs give the same id.
 */
@SuppressLint("HardwareIds")
inline fun Context.getUUid(): String {
    var android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
    "手机id： $android_id"
    var serial: String = "serial"
    try {
        // Reads Build.SERIAL reflectively; any exception keeps the literal fallback "serial" so
        // the hash input still has a value.
        serial = Build::class.java.getField("SERIAL").get(null).toString()
    } catch (e: Exception) {
    }


    "serial串号： $serial"

    // A fixed prefix followed by one digit per Build field, each the field's length mod 10; for
    // example, a MODEL of length 12 contributes 2.
    var m_szDevIDShort: String =
        "93${(Build.HOST.length % 10)}${Build.ID.length % 10}${Build.MANUFACTURER.length % 10}${Build.MODEL.length % 10}${Build.PRODUCT.length % 10}${Build.TAGS.length % 10}${Build.TYPE.length % 10}${Build.BOARD.length % 10}${Build.BRAND.length % 10}${Build.CPU_ABI.length % 10}${Build.DEVICE.length % 10}${Build.DISPLAY.length % 10}${Build.USER.length % 10}"
    var tempId: String = serial + m_szDevIDShort + android_id
    var digest: MessageDigest? = null
    try {
        digest = MessageDigest.getInstance("MD5")
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    }
    digest!!.update(tempId.toByteArray(Charsets.UTF_8), 0, tempId.length)
    val mdBytes = digest!!.digest()
    val sb = StringBuilder()
    // Each byte is masked to 0..255 and zero-padded to two hex digits, for example 0x0A becomes
    // "0a", so the 16 digest bytes always give 32 characters.
    for (i in mdBytes.indices) {
        val temp = 0xff and mdBytes[i].toInt()
        if (temp <= 0x0f) {
            sb.append("0")
        }
        sb.append(Integer.toHexString(temp))
    }
    var uuid = StringBuilder(sb.toString().toLowerCase())
    "uuid： $uuid"
    "uuid： $uuid"

    return uuid.toString()
}

/**
 * getMetrics on the default display can leave out system bars, so this may be smaller than the
 * real size getScreen reports.
 */
fun Context.getScreenWidthPixel(): Int {
    var dm = DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(dm)
    return dm.widthPixels
}

fun Context.getScreenHeightPixels(): Int {
    var dm = DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(dm)
    return dm.heightPixels
}

/**
 * Formats in UTC whatever the device zone is, so a duration keeps its value; for example,
 * 3_600_000L with "HH:mm" gives "01:00".
 */
inline fun Long.longTimeMillisToFormatString(format: String): String {
    var date = Date(this)
    var sdf = SimpleDateFormat(format)
    sdf.timeZone = TimeZone.getTimeZone("UTC")
    return sdf.format(date)
}

/**
 * Treats the receiver as epoch milliseconds and formats in the device's default time zone; a bad
 * pattern is printed and an empty result is returned.
 */
fun Long.secondToTimeFormat(timePatten: String = "HH:mm:ss"): String {
    var str: String = ""
    try {
        str = SimpleDateFormat(timePatten).format(Date(this))
    } catch (e: NullPointerException) {
        e.printStackTrace()
    } catch (e: IllegalArgumentException) {
        e.printStackTrace()
    }
    return str
}

inline fun FirebaseAnalytics.logEvent(eventName: String) {
    logEvent(eventName, null)
}

/**
 * The float result is truncated toward zero; for example, 10dp at density 2.625 is 26.25 and
 * becomes 26.
 */
fun dp2px(context: Context, dpValue: Float): Int {
    return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dpValue, context.resources.displayMetrics
    ).toInt()
}

fun PackageManager.getNeedProxyPackage(): List<PackageInfo> {
    // GET_PERMISSIONS is needed so that requestedPermissions is filled in for each package.
    val apps: MutableList<PackageInfo> = getInstalledPackages(PackageManager.GET_PERMISSIONS)
    val packages: MutableList<PackageInfo> = mutableListOf()
    apps.forEach { app ->
        val isNotItself = app.packageName != App.app.packageName
        // A package that requests no permissions has a null array and counts as not needing the
        // network.
        val hasInternetPermission = app.requestedPermissions?.contains("android.permission.INTERNET") ?: false
        if (isNotItself && hasInternetPermission) {
            packages.add(app)
        }
    }
    return packages
}

/**
 * Wraps a lambda as a BroadcastReceiver so callers can register one without declaring a subclass.
 */
fun broadcastReceiver(callback: (Context, Intent) -> Unit): BroadcastReceiver {
    return object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            callback(context, intent)
        }
    }
}

/**
 * getRealSize includes the system decoration areas; the result reads like "1080x2340".
 */
fun Context.getScreen(): String {
    val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    var size = Point()
    wm.defaultDisplay.getRealSize(size)
    return "${size.x}x${size.y}"
}

val Context.connectedType: String
    get() {
        val mgr = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetwork: NetworkInfo? = mgr.activeNetworkInfo

        // Returns "none" when there is no active network or it is unavailable, so a null
        // NetworkInfo never reaches the when.
        return if (activeNetwork?.isAvailable == true) {
            when (activeNetwork?.type) {
                ConnectivityManager.TYPE_WIFI -> "wifi"
                ConnectivityManager.TYPE_MOBILE -> "mobile"
                ConnectivityManager.TYPE_ETHERNET -> "ethernet"
                else -> "other"
            }
        } else {
            "none"
        }
    }

@Suppress("DEPRECATION")
fun Context.getBitmapFromVectorDrawable(drawableId: Int): Bitmap {
    // A 1x1 placeholder, returned only when the resource resolves to no drawable; otherwise
    // toBitmap rasterizes at the drawable's intrinsic size.
    val bitmap = Bitmap.createBitmap(
            1, 1, Bitmap.Config.ARGB_8888
    )
    var drawable = AppCompatResources.getDrawable(this, drawableId) ?: return bitmap

    // Below API 21 the drawable is wrapped with DrawableCompat first.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        drawable = DrawableCompat.wrap(drawable).mutate()
    }

    return drawable.toBitmap()
}

fun String.decodeBase64(): String {
    // Decodes with Base64.DEFAULT and reads the bytes as UTF-8; invalid Base64 throws
    // IllegalArgumentException, which is not caught here.
    val byteArray = Base64.decode(this, Base64.DEFAULT)
    return String(byteArray, Charsets.UTF_8)
}

/**
 * Hashes the UTF-8 bytes of src and hex-encodes them through bytesToHex; any exception is printed
 * and swallowed.
 */
fun getMD5(
        src: String,
        upperCase: Boolean
): String? {
    return try {
        val digest = MessageDigest.getInstance("MD5").digest(src.toByteArray(Charsets.UTF_8))
        bytesToHex(digest, upperCase)
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

fun bytesToHex(process: ByteArray, upperCase: Boolean): String? {
    val sb = StringBuffer()
    for (item in process) {
        var temp = item.toInt()
        // Moves signed bytes into 0..255, for example -1 becomes 255 and then "ff"; values below
        // 16 get a leading zero.
        if (temp < 0) {
            temp += 256
        }
        if (temp < 16) {
            sb.append("0")
        }
        sb.append(Integer.toHexString(temp))
    }
    return when (upperCase) {
        true -> sb.toString().toUpperCase(Locale.getDefault())
        else -> sb.toString().toLowerCase(Locale.getDefault())
    }
}

/**
 * service
 */
fun Context.isServiceRunning(serviceClassName: String): Boolean {
    if (serviceClassName.isEmpty()) {
        return false
    }
    val am = this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    //获取所有运行的服务的信息
    val serviceList = am.getRunningServices(Int.MAX_VALUE);
    if (serviceList.isEmpty()) {
        return false
    }
    val log = "serviceList size： ${serviceList.size}"
    // Matches the fully qualified class name of each running service's component against the
    // argument.
    val service = serviceList.find { serviceInfo -> serviceInfo.service.className == serviceClassName }
    return service != null
}

/**
 * web view
 */
private const val SHOW_TYPE = "showType"
private const val WEB_VIEW_TYPE = "webview"

fun Activity.gotoWebBuy(url: String) {
    // A missing showType parameter falls back to the webview path; any other value, such as
    // showType=browser, opens an external browser.
    val showType = Uri.parse(url)?.getQueryParameter(SHOW_TYPE) ?: WEB_VIEW_TYPE
    "showType:$showType"
    when (showType) {
        WEB_VIEW_TYPE -> openBuyWebView(url)
        else -> openWebBrowser(url)
    }
}

fun Activity.openBuyWebView(url: String) {
}

fun Context.openWebBrowser(urlString: String) {
    // Strings that URLUtil does not accept as valid URLs are ignored without any feedback.
    if (!URLUtil.isValidUrl(urlString)) {
        return
    }
    val intent = Intent()
    intent.action = "android.intent.action.VIEW"
    intent.data = Uri.parse(urlString)
    startActivity(intent)
}

fun String.parseHostGetIPAddress(): Array<String>? {
    return try {
        // Resolves through DNS and blocks the calling thread; it returns every address as text, or
        // null when the host cannot be resolved.
        val inets: Array<InetAddress> = InetAddress
                .getAllByName(this)
        if (inets.isNotEmpty()) {
            val ips = Array<String>(inets.size, { "" })
            for (i in inets.indices) {
                ips[i] = inets[i].hostAddress
            }
            ips
        } else {
            null
        }
    } catch (e: UnknownHostException) {
        e.printStackTrace()
        null
    }
}

/*
    * Posts the callback with a delay on the current thread's Looper;
    * returns null when the thread has no Looper.
    *
    * example：
    *   postDelay({
            //do something
        }, 0)
    *
    * */
fun postDelay(callback: () -> Unit, time: Long): Boolean? =
        Looper.myLooper()?.let { Handler(it).postDelayed({ callback() }, time) }


fun String.isIp(): Boolean {
    if (this.isEmpty()) {
        return false
    }
    val pattern = Patterns.IP_ADDRESS
    val matcher = pattern.matcher(this)
    if (!matcher.matches()) {
        return false
    }
    return true
}

/**
 * Rebuilds the query without removeKey, re-adding each other name with only its first value, then
 * applies the same removal to the fragment parsed as a URI.
 */
fun Uri.removeQueryParam(removeKey: String): Uri {
    val newUriBuilder = buildUpon().clearQuery()

    queryParameterNames
            .filterNot { it == removeKey }
            .forEach { newUriBuilder.appendQueryParameter(it, getQueryParameter(it)) }

    fragment?.let { newUriBuilder.encodedFragment(Uri.parse(it).removeQueryParam(removeKey).toString()) }

    return newUriBuilder.build()
}

/**
 * Puts the cursor after the last character, then asks for focus.
 */
fun EditText.setSelectionToEnd() {
    setSelection(text.length)
    requestFocus()
}


/**
 * The layout listener counts the keyboard as open when the hidden part of the root view is larger
 * than 0.387 × 0.667 ≈ 25.8% of its height; with a 2000px root, anything over about 516px hidden
 * counts as open.
 */
@SuppressLint("ObsoleteSdkInt")
inline fun setOnKeyboardOpenOrClose(rootView: View, crossinline keyboardVisibilityListener: (keyboardIsOpen: Boolean) -> Unit) {

    var keyboardIsOpen = false

    var previousValue = false


    // Fraction of the root view height used to decide whether the keyboard is shown
    var heightThreshold = .387

    rootView.viewTreeObserver.addOnGlobalLayoutListener {
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        val notVisibleHeight = rootView.rootView.height - r.bottom
        keyboardIsOpen = notVisibleHeight > rootView.rootView.height * heightThreshold * 0.667
        when {
            // The open callback fires on every layout pass while the keyboard is open, but the
            // close callback fires once, on the first pass after an open state, because
            // previousValue is reset.
            keyboardIsOpen -> {
                keyboardVisibilityListener(true)
                previousValue = true
            }
            previousValue && !keyboardIsOpen -> {
                previousValue = false
                keyboardVisibilityListener(false)
            }
        }
    }
}
