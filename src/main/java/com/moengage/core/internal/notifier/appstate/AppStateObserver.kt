/*
 * Callback that receives AppStateData when the app state changes.
 */
package com.moengage.core.internal.notifier.appstate

import com.moengage.core.internal.notifier.BaseObserver

internal fun interface AppStateObserver : BaseObserver {
    fun onStateChange(data: AppStateData)
}
