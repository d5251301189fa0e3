package com.dralarex.shadowsocks.repo.model

// 日志信息
data class LogRequest(
    val logs: List<Log>,
    val logstore : String = "client_connect_log",
    val project : String = "tikvpn"
): BaseRequest()
