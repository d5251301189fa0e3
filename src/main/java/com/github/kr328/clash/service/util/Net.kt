package com.github.kr328.clash.service.util

fun parseCIDR(cidr: String): IPNet {
    val kv = cidr.split("/", limit = 2)
    if (kv.size != 2) {
        throw IllegalArgumentException("Invalid address")
    }

    val (ip, prefix) = kv

    // A non-numeric prefix makes toInt throw NumberFormatException.
    return IPNet(
        ip = ip,
        prefix = prefix.toInt()
    )
}
