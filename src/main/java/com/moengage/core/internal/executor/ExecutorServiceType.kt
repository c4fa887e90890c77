/*
 * Kinds of executor that getExecutorService is asked to build.
 */
package com.moengage.core.internal.executor

internal enum class ExecutorServiceType {
    UNRESTRICTED_POOL_SIZE,
    RESTRICTED_POOL_SIZE,
    SCHEDULED_POOL
}
