/*
 * Writes SDK messages to Android logcat and, when a collector is registered, hands each one to it
 * regardless of level. Output to logcat depends on level and DEBUG_ENABLED, while sendLogsToServer
 * asks the collector to upload its buffered entries.
 */
package com.sendbird.calls.internal.util

import android.util.Log
import java.util.Locale

internal object Logger {
    internal var DEBUG_ENABLED = false
    private const val TAG = "SendBirdCalls"

    internal var level = LogLevel.NONE
    internal var logCollector: LogCollector? = null

    /**
     * Order matters: LogCollector.flush compares ordinals, and a lower ordinal means more severe.
     */
    enum class LogLevel {
        NONE, ERROR, WARNING, INFO, DEBUG, VERBOSE;

        override fun toString(): String {
            return super.toString().lowercase(Locale.getDefault())
        }
    }

    @JvmStatic
    fun sendLogsToServer(level: String?) {
        level?.let {
            try {
                // The name is matched case-insensitively, so "warning" selects WARNING; a null or
                // unknown name sends nothing.
                logCollector?.flush(LogLevel.valueOf(level.uppercase(Locale.getDefault())))
            } catch (e: IllegalArgumentException) {
                // Unknown level names are ignored.
            }
        }
    }

    @JvmStatic
    fun i(message: String) {
        // Printed only when level is exactly INFO or debugging is on.
        if (level == LogLevel.INFO || DEBUG_ENABLED) {
            Log.i(TAG, message)
        }
        logCollector?.addLog(LogLevel.INFO, message)
    }

    @JvmStatic
    fun e(message: String) {
        if (level in LogLevel.ERROR..LogLevel.INFO || DEBUG_ENABLED) {
            Log.e(TAG, message)
        }
        logCollector?.addLog(LogLevel.ERROR, message)

    }

    @JvmStatic
    fun w(message: String) {
        if (level in LogLevel.WARNING..LogLevel.INFO || DEBUG_ENABLED) {
            Log.w(TAG, message)
        }
        logCollector?.addLog(LogLevel.WARNING, message)

    }

    @JvmStatic
    fun d(message: String) {
        // Debug and verbose messages reach logcat only with DEBUG_ENABLED, whatever the level.
        if (DEBUG_ENABLED) {
            Log.d(TAG, message)
        }

        logCollector?.addLog(LogLevel.DEBUG, message)
    }

    @JvmStatic
    fun v(message: String) {
        if (DEBUG_ENABLED) {
            Log.v(TAG, message)
        }
        logCollector?.addLog(LogLevel.VERBOSE, message)
    }
}
