/*
 * Gson model of a reply with no payload; every field has a default, so an absent code reads as
 * 20000.
 */
package com.dralarex.shadowsocks.network.model

import com.google.gson.annotations.SerializedName

open class ApiResult(
    @SerializedName("code") val code: Int = 20000,
    @SerializedName("errors") val errors: List<String>? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("error") val error: String? = null,
)
