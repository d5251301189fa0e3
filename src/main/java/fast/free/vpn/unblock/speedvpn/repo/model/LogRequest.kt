/*
 * Batches Log entries into one request, with default logstore and project names.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class LogRequest(
    val logs: List<Log>,
    val logstore: String = "client_connect_log",
    val project: String = "tikvpn"
) : BaseRequest()
