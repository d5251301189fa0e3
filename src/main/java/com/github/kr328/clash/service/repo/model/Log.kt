/*
 * Groups key-value pairs into one log entry stamped with an integer timestamp.
 */
package com.github.kr328.clash.service.repo.model

data class Log(
    val kv: List<Kv>,
    val timestamp: Int
)
