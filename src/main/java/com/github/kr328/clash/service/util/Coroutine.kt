package com.github.kr328.clash.service.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking

/**
 * Cancels the scope's job and blocks until all its children have finished.
 */
fun CoroutineScope.cancelAndJoinBlocking() {
    val job = coroutineContext[Job] ?: return
    job.cancel()
    runBlocking { job.join() }
}
