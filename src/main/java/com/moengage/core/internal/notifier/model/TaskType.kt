package com.moengage.core.internal.notifier.model

/**
 * How an observer's task runs on the instance's task handler.
 */
enum class TaskType {
    SUBMIT_JOB,
    SUBMIT_RUNNABLE,
    EXECUTE_JOB,
    /**
     * The kind that handleStateObserverTask uses for module observer tasks.
     */
    EXECUTE_RUNNABLE
}
