/*
 * Receives library log calls; the message arrives as a lambda to invoke.
 */
package com.moengage.condition.evaluator

interface Logger {

    fun log(
        level: LogLevel = LogLevel.VERBOSE,
        e: Throwable? = null,
        message: () -> String
    )
}
