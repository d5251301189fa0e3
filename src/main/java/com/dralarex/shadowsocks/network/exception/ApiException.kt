/*
 * Wraps a failed call's cause with a numeric error code, message, field errors and server code
 * text.
 */
package com.dralarex.shadowsocks.network.exception

import com.dralarex.shadowsocks.network.model.ErrorField

data class ApiException(val throwable: Throwable, val errorCode: Int, var errorMsg: String? = null, val errorFields: List<ErrorField>? = null, val code: String = ""):
    Exception(throwable)
