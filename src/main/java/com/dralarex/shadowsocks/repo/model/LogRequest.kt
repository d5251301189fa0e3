package com.dralarex.shadowsocks.repo.model

import com.dralarex.shadowsocks.log.ConnectLogManager

// 日志信息
data class LogRequest(
    val logs: List<Log>,
    val logstore : String = ConnectLogManager.CLIENT_CONNECT_LOG,
    val project : String = "tikvpn"
): BaseRequest()
