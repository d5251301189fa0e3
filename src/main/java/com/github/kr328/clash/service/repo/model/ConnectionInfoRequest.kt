/*
 * Reports one connection test to a server: its identity and protocol plus the HTTP, ICMP,
 * bandwidth and DNS results, with device fields inherited from BaseRequest.
 */
package com.github.kr328.clash.service.repo.model

data class ConnectionInfoRequest(
    val user_ip: String,
    val server_id: Int,
    val server_ip: String,
    val proto: String,
    val total_duration: Long,
    val http_success: Boolean = false,
    val http_duration: Long = 0,
    val icmp_delay: Long = 0,
    val icmp_loss: Float = 0f,
    val bandwidth: Long = 0,
    val dns_success: Boolean = false,
    val dns_duration: Long = 0
) : BaseRequest()
