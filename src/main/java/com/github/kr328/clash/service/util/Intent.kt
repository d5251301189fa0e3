/*
 * Gets the package name from an Intent whose data URI uses the "package" scheme, otherwise null.
 */
package com.github.kr328.clash.service.util

import android.content.Intent

val Intent.packageName: String?
    get() = data?.takeIf { it.scheme == "package" }?.schemeSpecificPart
