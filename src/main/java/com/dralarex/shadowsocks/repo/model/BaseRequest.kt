/*
 * Common request fields, each defaulted from app-wide FobSs state when the object is built.
 */
package com.dralarex.shadowsocks.repo.model

import com.dralarex.shadowsocks.FobSs
import com.dralarex.shadowsocks.utils.languageTAG

/**
 * The map lookups are string templates, so a missing key is sent as the text null.
 */
open class BaseRequest(
        val device: String = "Android",
        val mac: String = "${FobSs.appPref.deviceIdLazy}",
        val langue: String = languageTAG(),
        val package_name: String = FobSs.sContext.packageName,
        val app_version: String = "${FobSs.mParamMap["app_version"]}",
        val org: String = "${FobSs.mParamMap["org"]}",
        val channel: String = "google"
)
