/* Stand-in for the clash common library (not served): holds the application for the clash side. */
package com.github.kr328.clash.common

import android.app.Application

object Global {
    lateinit var application: Application
        private set

    fun init(app: Application) {
        application = app
    }

    fun destroy() {
    }
}
