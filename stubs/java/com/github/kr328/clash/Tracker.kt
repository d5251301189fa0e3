/* Stand-in for the clash app's crash and usage tracker (an analytics service, not rebuilt): does nothing. */
package com.github.kr328.clash

import android.app.Application

object Tracker {
    fun initialize(application: Application) {
    }
}
