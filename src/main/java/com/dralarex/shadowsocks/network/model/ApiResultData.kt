package com.dralarex.shadowsocks.network.model

import com.google.gson.annotations.SerializedName

/**
 * Same reply shape as ApiResult plus a typed data payload, which stays null when the reply has
 * none.
 */
open class ApiResultData<T>(
    @SerializedName("code") val code: Int = 20000,
    @SerializedName("errors") val errors: List<String>? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("error") val error: String? = null,
    @SerializedName("data") val data: T? = null
)
