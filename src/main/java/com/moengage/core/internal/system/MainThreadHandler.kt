package com.moengage.core.internal.system

/**
 * Runs work on the main thread.
 */
internal interface MainThreadHandler {
    fun handle(message: () -> Unit)
}
