/*
 * Gson model of an error reply: numeric code, status, error text and optional error strings.
 */
package com.dralarex.shadowsocks.network.model

import com.google.gson.annotations.SerializedName

data class ApiError(
    @SerializedName("code") val code: Int,
    @SerializedName("status") val status: String,
    @SerializedName("error") val error: String,
    @SerializedName("errors") val errors: List<String>? = null
)
