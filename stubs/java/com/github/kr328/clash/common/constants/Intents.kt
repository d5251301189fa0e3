/* Stand-in for the clash common library (not served): the broadcast actions of the clash side. */
package com.github.kr328.clash.common.constants

object Intents {
    const val ACTION_CLASH_CHANGED = "com.github.kr328.clash.intent.action.CLASH_CHANGED"
    const val ACTION_OVERRIDE_CHANGED = "com.github.kr328.clash.intent.action.OVERRIDE_CHANGED"
    const val ACTION_SERVICE_RECREATED = "com.github.kr328.clash.intent.action.SERVICE_RECREATED"
    const val ACTION_CLASH_STARTED = "com.github.kr328.clash.intent.action.CLASH_STARTED"
    const val ACTION_CLASH_STOPPED = "com.github.kr328.clash.intent.action.CLASH_STOPPED"
    const val ACTION_PROFILE_CHANGED = "com.github.kr328.clash.intent.action.PROFILE_CHANGED"
    const val ACTION_PROFILE_LOADED = "com.github.kr328.clash.intent.action.PROFILE_LOADED"
    const val EXTRA_STOP_REASON = "com.github.kr328.clash.intent.extra.STOP_REASON"
}
