package com.moengage.condition.evaluator.internal.model

/**
 * How a group's filters combine.
 */
internal enum class SupportedFilterOperator(val value: String) {
    /**
     * Each value is the name in lower case; new entries should follow the same form.
     */
    AND("and"),
    OR("or")
}
