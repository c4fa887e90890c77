/*
 * Writes SDK log lines to Android's log. An instance's Logger filters by that instance's log
 * config and prefixes its tag, while the companion's print filters by a process-wide level. Both
 * end in write, which maps the SDK level to a log priority under the tag MoEngage.
 */
package com.moengage.core.internal.logger

import android.util.Log
import com.moengage.core.LogLevel
import com.moengage.core.config.LogConfig
import com.moengage.core.internal.model.logging.LogData

/**
 * An SDK instance's log: prints each line whose level is within the instance's configured level.
 */
class Logger internal constructor(private val tag: String, private val logConfig: () -> LogConfig) {

    fun log(
        logLevel: Int = LogLevel.DEBUG,
        throwable: Throwable? = null,
        logData: () -> List<LogData> = { emptyList() },
        message: () -> String
    ) {
        // A line is dropped when its level number is above the configured level, before the
        // message or data lambdas run.
        if (logLevel > logConfig().level) return
        val data = logData()
        // Example: message "sync" with data a=1 and b=2 gives "sync a=1, b=2".
        val text = if (data.isEmpty()) message() else message() + " " + data.joinToString { "${it.key}=${it.value}" }
        write(logLevel, "$tag $text", throwable)
    }

    companion object {
        /** The level that [print] logs up to, for code that has no SDK instance. */
        @Volatile
        var globalLevel: Int = LogLevel.INFO

        fun print(logLevel: Int = LogLevel.DEBUG, throwable: Throwable? = null, message: () -> String) {
            if (logLevel <= globalLevel) write(logLevel, message(), throwable)
        }

        private fun write(logLevel: Int, message: String, throwable: Throwable?) {
            // Any level not matched below is written as VERBOSE.
            val priority = when (logLevel) {
                LogLevel.ERROR -> Log.ERROR
                LogLevel.WARN -> Log.WARN
                LogLevel.INFO -> Log.INFO
                LogLevel.DEBUG -> Log.DEBUG
                else -> Log.VERBOSE
            }
            Log.println(priority, "MoEngage", if (throwable == null) message else message + "\n" + Log.getStackTraceString(throwable))
        }
    }
}
