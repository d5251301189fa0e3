/*
 * Wraps one AtomicBoolean, starting false, that callers can read or flip atomically without
 * locking.
 */
package com.dralarex.shadowsocks.cache

import java.util.concurrent.atomic.AtomicBoolean

class SsCache {
    var isMsgNotificationShowed = AtomicBoolean(false) // 标记消息通知是否已展示过了
}
