package com.moengage.core.internal.listeners

import android.content.Context

/**
 * Callback run with a context when the app goes to the background.
 */
internal fun interface AppBackgroundListenerInternal {
    fun onAppBackground(context: Context)
}
