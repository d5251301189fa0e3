/*
 * Runs a 35-second connecting timeout in the activity's lifecycle scope, keeping its Job in job so
 * cancelTimeoutJob can stop it before the callback fires.
 */
package fast.free.vpn.unblock.speedvpn.ui.home

import androidx.lifecycle.coroutineScope

import fast.free.vpn.unblock.speedvpn.utils.runOnCanceled

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import unnamed.logd

interface ConnectionAction {
    var job: Job?
    fun cancelTimeoutJob() = job?.cancel()

    fun HomeActivity.startConnectingTimeoutJob(connectingTimeoutCb: () -> Unit) {
        "ConnectingTimeoutJob".let { tag ->
            job = lifecycle.coroutineScope.launch {
                tag.logd("$tag 开始超时计时")
                // 35000 ms is 35 s; connectingTimeoutCb runs only if the job was not cancelled
                // during this wait.
                delay(35000)
                connectingTimeoutCb()
                tag.logd("$tag 已超时 ")
            }
            job?.runOnCanceled(scope = lifecycle.coroutineScope) {
                tag.logd("$tag 超时协程已取消")
            }
        }
    }
}
