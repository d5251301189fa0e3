/*
 * Common request fields inherited by subclasses, defaulting to the device id, language tag,
 * package name and entries from the app's parameter map.
 */
package com.github.kr328.clash.service.repo.model

import com.github.kr328.clash.service.BackgroundApp
import com.github.kr328.clash.service.util.languageTAG

/**
 * The defaults are read each time an instance is built, so BackgroundApp must be ready first.
 */
open class BaseRequest(
    val device: String = "Android",
    val mac: String = "${BackgroundApp.backgroundApp.appPref.deviceIdLazy}",
    val langue: String = languageTAG(),
    val package_name: String = BackgroundApp.backgroundApp.context.packageName,
    val app_version: String = "${BackgroundApp.backgroundApp.paramMap["app_version"]}",
    val org: String = "${BackgroundApp.backgroundApp.paramMap["org"]}",
    val channel: String = "google"
)
