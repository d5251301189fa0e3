/*
 * Key-value pair whose key is fixed while its value can be reassigned.
 */
package com.dralarex.shadowsocks.repo.model

data class Kv(
    val key: String,
    var value: String
)
