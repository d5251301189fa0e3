/*
 * Shape that ExceptionFactory parses HTTP error bodies into, with an empty-message default.
 */
package com.dralarex.shadowsocks.network.model

data class BaseResponse(
    var code: String? = null,
    var message: String = "",
    val errorFields: List<ErrorField>? = null
)
