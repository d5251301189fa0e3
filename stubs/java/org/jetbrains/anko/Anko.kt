/* Stand-in for Anko (not served): the helpers the app calls. */
package org.jetbrains.anko

import android.content.Context
import android.view.WindowManager

val Context.windowManager: WindowManager
    get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

/**
 * Takes no extras, unlike Anko's, which accepts vararg key-value pairs.
 */
inline fun <reified T : android.app.Activity> Context.startActivity() =
    startActivity(android.content.Intent(this, T::class.java))

var android.view.View.backgroundResource: Int
    @Deprecated("write only", level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException()
    set(value) = setBackgroundResource(value)
