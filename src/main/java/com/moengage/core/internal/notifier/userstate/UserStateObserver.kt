/*
 * Callback that receives UserStateData; unlike the older one, a BaseObserver.
 */
package com.moengage.core.internal.notifier.userstate

import com.moengage.core.internal.notifier.BaseObserver

internal fun interface UserStateObserver : BaseObserver {
    fun onStateChange(data: UserStateData)
}
