/*
 * Forwards each log call to every registered Logger; with none registered, message lambdas never
 * run.
 */
package com.moengage.condition.evaluator

object LoggerHandler {
    private val loggerInstance = mutableMapOf<String, Logger>()

    fun setLogger(key: String, logger: Logger) {
        // The first logger set for a key stays; later ones are ignored until removeLogger is
        // called.
        loggerInstance[key] ?: run {
            loggerInstance[key] = logger
        }
    }

    fun removeLogger(key: String) {
        loggerInstance.remove(key)
    }

    internal fun log(
        logLevel: LogLevel = LogLevel.VERBOSE,
        e: Throwable? = null,
        message: () -> String
    ) {
        loggerInstance.forEach {
            it.value.log(logLevel, e, message)
        }
    }
}
