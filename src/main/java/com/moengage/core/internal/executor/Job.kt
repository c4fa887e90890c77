package com.moengage.core.internal.executor

/**
 * A unit of work for the task handler; a synchronous job runs only once at a time per tag.
 */
class Job(val tag: String, val isSynchronous: Boolean, val runnable: Runnable)
