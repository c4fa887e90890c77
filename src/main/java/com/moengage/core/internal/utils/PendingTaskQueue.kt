/*
 * Runs tasks at once when a readiness check passes, and otherwise holds them until flush runs them
 * in arrival order or clear drops them. One lock guards the list and is held while tasks run, so
 * tasks run one at a time.
 */
package com.moengage.core.internal.utils

import com.moengage.core.internal.logger.Logger

internal class PendingTaskQueue(
    private val tag: String,
    private val isReadyProvider: () -> Boolean
) {

    private val lock = Any()
    private val tasks = mutableListOf<() -> Unit>()

    fun executeOrQueue(task: () -> Unit) {
        synchronized(lock) {
            if (isReadyProvider()) {
                Logger.print { "$tag executeOrQueue() : ready, executing task" }
                // Runs under the lock, so a slow task blocks other callers.
                executeSafely(task)
            } else {
                Logger.print { "$tag executeOrQueue() : not ready, queuing task" }
                tasks.add(task)
            }
        }
    }

    /**
     * Does not check readiness; the caller decides when queued tasks may run.
     */
    fun flush() {
        synchronized(lock) {
            Logger.print { "$tag flush() : executing ${tasks.size} pending tasks" }
            // The list is copied and cleared first, so a task that queues again from this thread
            // lands in the new list for the next flush.
            val pending = tasks.toList()
            tasks.clear()
            pending.forEach { executeSafely(it) }
            Logger.print { "$tag flush() : completed" }
        }
    }

    fun clear() {
        synchronized(lock) {
            Logger.print { "$tag clear() : discarding ${tasks.size} pending tasks" }
            tasks.clear()
        }
    }

    /**
     * Logs and swallows any failure, so one failing task does not stop the rest.
     */
    private fun executeSafely(task: () -> Unit) {
        try {
            task()
        } catch (e: Throwable) {
            Logger.print(1, e) { "$tag executeSafely() : " }
        }
    }
}
