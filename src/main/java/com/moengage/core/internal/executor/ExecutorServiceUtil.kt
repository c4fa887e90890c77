/*
 * Creates thread pools of a chosen kind and named thread factories for SDK executors.
 */
package com.moengage.core.internal.executor

import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.thread.MoEngageDefaultThreadFactory
import com.moengage.core.internal.thread.getThreadPoolTag
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

/**
 * Returns the thread pool executor
 */
internal inline fun <reified T : ExecutorService> getExecutorService(
    executorServiceType: ExecutorServiceType,
    threadFactory: ThreadFactory,
    poolSize: Int = Int.MAX_VALUE
): T {
    // The enum picks the pool: a cached pool when unrestricted, otherwise a fixed or scheduled
    // pool sized by poolSize. The result is cast to the reified type T, so a T that does not match
    // the chosen kind throws ClassCastException.
    return when (executorServiceType) {
        ExecutorServiceType.UNRESTRICTED_POOL_SIZE ->
            Executors.newCachedThreadPool(threadFactory)

        ExecutorServiceType.RESTRICTED_POOL_SIZE ->
            Executors.newFixedThreadPool(poolSize, threadFactory)

        ExecutorServiceType.SCHEDULED_POOL ->
            Executors.newScheduledThreadPool(poolSize, threadFactory)
    } as T
}

/**
 * Returns a thread factory for the given name and optional instance key.
 */
internal fun getThreadFactory(name: String?, instanceKey: String? = null): ThreadFactory {
    // Thread names are tagged from the given name and, when present, the instance key.
    return MoEngageDefaultThreadFactory
        .getDefaultThreadFactory(getThreadPoolTag(name, instanceKey))
}

/**
 * Keys the factory by the SdkInstance's instanceKey.
 */
internal fun getThreadFactoryForInstance(name: String?, sdkInstance: SdkInstance): ThreadFactory {
    return getThreadFactory(name, sdkInstance.instanceKey)
}
