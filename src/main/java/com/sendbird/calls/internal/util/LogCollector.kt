/*
 * Buffers log entries in memory and uploads the filtered, masked ones to the server on request.
 * Creating a collector registers it as Logger's sink, so every later Logger call lands in addLog,
 * and flush sends the matching entries and then empties the buffer.
 */
package com.sendbird.calls.internal.util

import com.sendbird.calls.internal.client.CommandSender
import com.sendbird.calls.internal.command.UploadLogsRequest
import com.sendbird.calls.internal.util.Logger.LogLevel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue

internal class LogCollector(private val commandSender: CommandSender) {
    /**
     * message is mutable so flush can store the masked text on the same entry.
     */
    class Log constructor(val timestamp: Long, val logLevel: LogLevel, var message: String) {
        override fun toString(): String =
            "[${
            SimpleDateFormat("yyyy-MM-dd hh:mm:ss.SSS", Locale.getDefault()).format(Date(timestamp))
            }][$logLevel]$message"
    }

    internal val logs = ConcurrentLinkedQueue<Log>()
    /**
     * Once this many entries are held, each new one evicts the oldest.
     */
    internal var maxLogCount = 500
    /**
     * Set when an entry was evicted, sent along with the upload, and reset by flush.
     */
    internal var isOverflowLogs = false

    init {
        Logger.logCollector = this
    }

    @Synchronized
    internal fun addLog(logLevel: LogLevel, message: String) {
        val timestamp = System.currentTimeMillis()
        val log = Log(timestamp, logLevel, message)
        // Drop the oldest entry once the buffer is full
        if (logs.size >= maxLogCount) {
            isOverflowLogs = true
            logs.remove()
        }
        logs.add(log)
    }

    @Synchronized
    internal fun flush(logLevel: LogLevel): List<Log> {
        // Keeps entries at least as severe as the requested level: flush(WARNING) keeps ERROR
        // (ordinal 1) and WARNING (ordinal 2) but drops INFO and below.
        val sharingLogs = logs.filter { it.logLevel.ordinal <= logLevel.ordinal }.map {
            it.apply {
                message = maskPrivateData(message)
            }
        }
        if (sharingLogs.isNotEmpty()) {
            commandSender.send(
                command = UploadLogsRequest(sharingLogs, isOverflowLogs),
                callback = { _, e ->
                    if (e != null) {
                        val msg = "[LogCollector] flush($logLevel) => send(uploadLogsRequest) => e: ${e.message}"
                        Logger.e(msg)
                    }
                }
            )
        }

        // Every entry is cleared, including ones the filter skipped, whether or not the upload
        // succeeds.
        logs.clear()
        isOverflowLogs = false
        return sharingLogs
    }
}
