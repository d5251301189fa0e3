/*
 * Holds one log entry: key-value pairs plus an integer timestamp.
 */
package com.dralarex.shadowsocks.repo.model

data class Log(
    val kv: List<Kv>,
    val timestamp: Int
)
