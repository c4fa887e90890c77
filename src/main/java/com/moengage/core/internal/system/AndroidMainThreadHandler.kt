/*
 * Runs blocks on the Android main thread by posting them to a Handler on the main Looper, so
 * handle returns at once and the block runs later.
 */
package com.moengage.core.internal.system

import android.os.Handler
import android.os.Looper
import com.moengage.core.internal.logger.Logger

internal class AndroidMainThreadHandler : MainThreadHandler {

    private val tag = "Core_AndroidMainThreadHandler"

    private val handler = Handler(Looper.getMainLooper())

    override fun handle(message: () -> Unit) {
        handler.post {
            try {
                Logger.print { "$tag handle() : executing: ${message::class.java}" }
                message()
            } catch (throwable: Throwable) {
                Logger.print(1, throwable) { "$tag handle() : " }
            }
        }
    }
}
