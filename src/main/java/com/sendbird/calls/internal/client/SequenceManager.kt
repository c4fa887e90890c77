/*
 * Releases sequential commands to the listener in consecutive sequence order starting at 0. A
 * command that arrives early waits in the map until the gap before it fills, while sequence number
 * -1 skips ordering.
 */
package com.sendbird.calls.internal.client

import com.sendbird.calls.internal.command.Sequential
import com.sendbird.calls.internal.util.Logger
import java.util.concurrent.ConcurrentHashMap

internal class SequenceManager {
    private val sequentialMap: MutableMap<Int, Sequential> = ConcurrentHashMap()
    private var lastSequenceNumber = -1

    internal var listener: ((Sequential) -> Unit)? = null

    private fun flush() {
        while (true) {
            val next = next()
            if (next != null) {
                Logger.v("[SequenceManager] flush() next: ${next.javaClass.simpleName}, seq: ${next.sequenceNumber}")
                listener?.invoke(next)
            } else {
                break
            }
        }
    }

    @Synchronized
    private fun next(): Sequential? {
        // Example: with lastSequenceNumber 2 and entries 3 and 5 stored, this returns 3 and moves
        // to 3; the next call finds no 4, steps back to 3 and returns null.
        return if (sequentialMap.containsKey(++lastSequenceNumber)) {
            sequentialMap[lastSequenceNumber]
        } else {
            lastSequenceNumber--
            null
        }
    }

    /**
     * This keeps lastSequenceNumber, so later numbers continue the old count.
     */
    internal fun clear() {
        sequentialMap.clear()
    }

    @Synchronized
    internal fun insert(sequential: Sequential) {
        Logger.v("[SequenceManager] id: ${sequential.identifier}, insert: ${sequential.javaClass.simpleName}," +
                " seq: ${sequential.sequenceNumber}, lastSeq: $lastSequenceNumber")
        if (sequential.sequenceNumber == -1) {
            listener?.invoke(sequential)
        } else {
            sequentialMap[sequential.sequenceNumber] = sequential
            flush()
        }
    }
}
