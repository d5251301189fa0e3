/*
 * Connection report body for uploadConnectionInfo; BaseRequest adds the device and app fields.
 */
package com.dralarex.shadowsocks.repo.model

/**
 * equals and toString cover only these properties, not the inherited BaseRequest fields.
 */
data class ConnectionInfoRequest(
        val user_ip: String,
        val server_id: Int,
        val server_ip: String,
        val proto: String,

        val total_duration: Long,
        val http_success: Boolean = false,
        val http_duration: Long = 0L,
        val icmp_delay: Long = 0L,
        val icmp_loss: Float = 0F,
        val bandwidth: Long = 0L,
        val dns_success: Boolean = false,
        val dns_duration: Long = 0L
) : BaseRequest()
