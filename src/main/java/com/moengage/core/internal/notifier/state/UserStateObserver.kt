/*
 * Callback of the older notifier, receiving UserStateData; not a BaseObserver.
 */
package com.moengage.core.internal.notifier.state

fun interface UserStateObserver {
    fun onStateChange(data: UserStateData)
}
