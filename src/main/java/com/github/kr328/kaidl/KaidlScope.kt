/*
 * Provides one app-wide coroutine scope that runs its coroutines on Dispatchers.IO.
 */
package com.github.kr328.kaidl

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

object KaidlScope : CoroutineScope by CoroutineScope(Dispatchers.IO)
