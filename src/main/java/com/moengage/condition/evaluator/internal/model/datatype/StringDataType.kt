package com.moengage.condition.evaluator.internal.model.datatype

import com.moengage.condition.evaluator.internal.getCaseSensitiveValue

/**
 * [DataType] for String values.
 *
 * This class contains methods which are helpful in String based operations.
 */
internal data class StringDataType(
    private val rawValue: String,
    private val isCaseSensitive: Boolean
) : DataType<String> {

    /**
     * Only this side goes through getCaseSensitiveValue. The expected strings in the methods below
     * are used as given, so they must already be in the matching case form.
     */
    override val value: String
        get() = rawValue
            .getCaseSensitiveValue(isCaseSensitive = isCaseSensitive)

    override fun isEqual(expected: String): Boolean {
        // Since the data-class equals compares rawValue and isCaseSensitive, two instances can be
        // unequal even when their values match here.
        return value == expected
    }

    /**
     * Returns true if [this] contains [expected].
     */
    fun contains(expected: String): Boolean {
        return value.contains(expected)
    }

    /**
     * Returns true if [this] ends with [expected].
     */
    fun endsWith(expected: String): Boolean {
        return value.endsWith(suffix = expected)
    }

    /**
     * Returns true if [this] starts with [expected].
     */
    fun startsWith(expected: String): Boolean {
        return value.startsWith(prefix = expected)
    }

    override fun toString(): String {
        // This prints rawValue, not the case-adjusted value.
        return "StringDataType(value=$rawValue, isCaseSensitive=$isCaseSensitive)"
    }
}
