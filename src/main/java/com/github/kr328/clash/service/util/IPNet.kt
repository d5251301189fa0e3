/*
 * Holds an address string and a prefix length, as built by parseCIDR.
 */
package com.github.kr328.clash.service.util

data class IPNet(
    val ip: String,
    val prefix: Int
)
