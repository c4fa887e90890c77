package com.moengage.core.internal.model.logging

import kotlinx.serialization.Serializable

/** A structured field of a log line. */
data class LogData(val key: String, val value: Any)

/** The body of a log to upload. */
data class RemoteMessage(val message: String, val logData: List<LogData>, val errorString: String?)

/** One log to upload: its type and time. */
data class RemoteLog(val logType: String, val time: String, val remoteMessage: RemoteMessage)

/**
 * The remote debugger's log level and when that setting expires (epoch seconds; -1 never set).
 */
@Serializable
data class DebuggerLogConfig(val logLevel: Int, val expiryTime: Long) {
    companion object {
        /**
         * Level 0 with expiry -1 means no debugger level has been set.
         */
        fun defaultConfig(): DebuggerLogConfig = DebuggerLogConfig(0, -1L)
    }
}
