package com.moengage.condition.evaluator

/**
 * Severity of the condition evaluator's log lines.
 */
enum class LogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR }
