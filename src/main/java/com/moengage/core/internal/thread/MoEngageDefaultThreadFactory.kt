/*
 * Names new threads with the given tag plus a counter that starts at 1, so tag "MoEngage-x" gives
 * "MoEngage-x-1", then "MoEngage-x-2".
 */
package com.moengage.core.internal.thread

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

internal class MoEngageDefaultThreadFactory private constructor(private val tag: String) :
    ThreadFactory {
    private val threadNumber = AtomicInteger(1)
    override fun newThread(runnable: Runnable): Thread {
        // getAndIncrement keeps numbers distinct even when threads are created at the same time.
        return Thread(runnable, getThreadName(tag, threadNumber.getAndIncrement()))
    }

    internal companion object {
        internal fun getDefaultThreadFactory(tag: String): MoEngageDefaultThreadFactory {
            return MoEngageDefaultThreadFactory(tag)
        }
    }
}
