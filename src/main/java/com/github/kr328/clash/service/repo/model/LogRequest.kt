/*
 * Batches log entries with default logstore and project names, plus the inherited device fields.
 */
package com.github.kr328.clash.service.repo.model

data class LogRequest(
    val logs: List<Log>,
    val logstore: String = "client_connect_log",
    val project: String = "tikvpn"
) : BaseRequest()
