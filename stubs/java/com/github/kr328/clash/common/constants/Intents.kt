/* Stand-in for the clash common library (not served): the broadcast actions of the clash side. */
package com.github.kr328.clash.common.constants

object Intents {
    const val ACTION_CLASH_CHANGED = "com.github.kr328.clash.intent.action.CLASH_CHANGED"
    const val ACTION_OVERRIDE_CHANGED = "com.github.kr328.clash.intent.action.OVERRIDE_CHANGED"
}
