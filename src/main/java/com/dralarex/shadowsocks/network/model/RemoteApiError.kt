/*
 * Holds a named server error code string for the user-expired case.
 */
package com.dralarex.shadowsocks.network.model

object RemoteApiError {
    const val REMOTE_USER_EXPIRED = "AU008"
}
