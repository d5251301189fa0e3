/*
 * Base for services whose coroutines run on Dispatchers.Default; onDestroy cancels them and blocks
 * until they finish.
 */
package com.github.kr328.clash.service

import android.app.Service

import com.github.kr328.clash.service.util.cancelAndJoinBlocking

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

abstract class BaseService : Service(), CoroutineScope by CoroutineScope(Dispatchers.Default) {

    override fun onDestroy() {
        super.onDestroy()

        cancelAndJoinBlocking()
    }
}
