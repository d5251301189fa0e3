/*
 * Pairs a key with a value that can still change after creation.
 */
package com.github.kr328.clash.service.repo.model

data class Kv (
    val key : String,
    var value : String
)
