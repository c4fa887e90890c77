/*
 * Installs a crash-capturing uncaught exception handler at most once while its flag stays set,
 * checking and setting the flag under the object's lock. Setup returns true only on the call that
 * installs the handler, and false on later calls or on error.
 */
package com.moengage.core.internal.debugger.crashtracker

import android.content.Context
import com.moengage.core.LogLevel
import com.moengage.core.internal.logger.Logger

internal object CrashTrackerManager {

    private const val TAG = "Core_CrashTrackerManager"

    private var isUnCaughtExceptionHandlerRegistered = false

    private fun registerUnCaughtExceptionHandler(context: Context) {
        Logger.print {
            "$TAG registerUnCaughtExceptionHandler(): "
        }
        // The handler in place before is handed to the new CrashExceptionHandler rather than
        // dropped.
        val defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(
            CrashExceptionHandler(
                context,
                defaultExceptionHandler
            )
        )
    }

    /**
     * Resets only the flag and leaves the installed handler in place, so a later setup wraps that
     * handler again.
     */
    fun clearCache() {
        isUnCaughtExceptionHandlerRegistered = false
    }

    fun setup(context: Context): Boolean = try {
        Logger.print {
            "$TAG register(): "
        }
        synchronized(this) {
            if (isUnCaughtExceptionHandlerRegistered.not()) {
                registerUnCaughtExceptionHandler(context)
                isUnCaughtExceptionHandlerRegistered = true
                return true
            }
            return false
        }
    } catch (e: Throwable) {
        Logger.print(LogLevel.ERROR, e) {
            "$TAG register(): "
        }
        false
    }
}
