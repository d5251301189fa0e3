/*
 * Parcelable pair of a field name and its error message.
 */
package com.dralarex.shadowsocks.network.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ErrorField(val field: String, val message: String):Parcelable
