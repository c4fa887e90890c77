package com.moengage.core.internal.executor

import com.moengage.core.internal.model.SdkInstance
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/**
 * Runs an instance's work: execute* in order on one thread, submit* on a pool. A synchronous job
 * is dropped while another job with its tag is queued or running.
 */
class TaskHandler internal constructor(sdkInstance: SdkInstance) {
    /**
     * One thread, so jobs given to execute run one at a time in the order given.
     */
    private val serialExecutor: ExecutorService = getExecutorService(
        ExecutorServiceType.RESTRICTED_POOL_SIZE, getThreadFactoryForInstance("Serial", sdkInstance), 1
    )
    private val poolExecutor: ExecutorService = getExecutorService(
        ExecutorServiceType.UNRESTRICTED_POOL_SIZE, getThreadFactoryForInstance("Pool", sdkInstance)
    )
    /**
     * Tags of synchronous jobs queued or running; a concurrent set because jobs finish on worker
     * threads.
     */
    private val activeTags = ConcurrentHashMap.newKeySet<String>()

    fun execute(job: Job): Boolean = run(job, serialExecutor)

    fun submit(job: Job): Boolean = run(job, poolExecutor)

    /**
     * The *Runnable methods skip the tag check, so their work is never dropped.
     */
    fun executeRunnable(runnable: Runnable) = serialExecutor.execute(runnable)

    fun submitRunnable(runnable: Runnable) {
        poolExecutor.submit(runnable)
    }

    /** Stops taking work, lets what is queued finish, then calls [onComplete] on a new thread. */
    fun cancelAllJobs(onComplete: () -> Unit) {
        // After shutdown the executors reject new work, but jobs already queued still run.
        serialExecutor.shutdown()
        poolExecutor.shutdown()
        Thread {
            // Waits up to 10 s per executor, so onComplete can come up to 20 s later, even with
            // jobs still running.
            serialExecutor.awaitTermination(10, TimeUnit.SECONDS)
            poolExecutor.awaitTermination(10, TimeUnit.SECONDS)
            onComplete()
        }.start()
    }

    private fun run(job: Job, executor: ExecutorService): Boolean {
        // add returns false when the tag is present, so the duplicate is dropped and false
        // returned.
        if (job.isSynchronous && !activeTags.add(job.tag)) return false
        executor.execute {
            try {
                job.runnable.run()
            } finally {
                // In finally so a job that throws still frees its tag.
                if (job.isSynchronous) activeTags.remove(job.tag)
            }
        }
        return true
    }
}
