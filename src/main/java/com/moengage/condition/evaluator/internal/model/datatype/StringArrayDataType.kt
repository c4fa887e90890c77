/*
 * Applies string tests across a list of StringDataType elements. Each element runs contains,
 * endsWith, startsWith or equality against one expected string, and ArrayFilterType folds the
 * per-element answers into one result. Each method makes a single pass and returns early: ALL_OF
 * on the first element that fails, ANY_OF on the first that passes. Element values go through
 * their own case handling before comparison, while the expected string is passed through
 * unchanged. The list-typed isEqual compares two lists of elements by value and ignores their
 * order.
 */
package com.moengage.condition.evaluator.internal.model.datatype

import com.moengage.condition.evaluator.internal.model.ArrayFilterType

/**
 * [DataType] which contains/represents a list of String values.
 */
internal class StringArrayDataType(private val values: List<StringDataType>) : DataType<List<StringDataType>> {

    override val value: List<StringDataType>
        get() = values

    /**
     * Returns true if [value] contains [expectedValues].
     */
    fun contains(expectedValues: String, arrayFilterType: ArrayFilterType): Boolean {
        for (stringDataType in value) {
            when (arrayFilterType) {
                ArrayFilterType.ALL_OF -> {
                    if (!stringDataType.contains(expected = expectedValues)) return false
                }
                ArrayFilterType.ANY_OF -> {
                    if (stringDataType.contains(expected = expectedValues)) return true
                }
            }
        }
        // This is the fallthrough result: an empty list gives true for ALL_OF and false for
        // ANY_OF. A non-empty list lands here only when ALL_OF found no failure or ANY_OF found no
        // success.
        return arrayFilterType == ArrayFilterType.ALL_OF
    }

    /**
     * Returns true if [value] ends with [expectedValues].
     */
    fun endsWith(expectedValues: String, arrayFilterType: ArrayFilterType): Boolean {
        for (stringDataType in value) {
            when (arrayFilterType) {
                ArrayFilterType.ALL_OF -> {
                    if (!stringDataType.endsWith(expected = expectedValues)) return false
                }
                ArrayFilterType.ANY_OF -> {
                    if (stringDataType.endsWith(expected = expectedValues)) return true
                }
            }
        }
        return arrayFilterType == ArrayFilterType.ALL_OF
    }

    /**
     * Returns true if [value] starts with [expectedValues].
     */
    fun startsWith(expectedValues: String, arrayFilterType: ArrayFilterType): Boolean {
        for (stringDataType in value) {
            when (arrayFilterType) {
                ArrayFilterType.ALL_OF -> {
                    if (!stringDataType.startsWith(expected = expectedValues)) return false
                }
                ArrayFilterType.ANY_OF -> {
                    if (stringDataType.startsWith(expected = expectedValues)) return true
                }
            }
        }
        return arrayFilterType == ArrayFilterType.ALL_OF
    }

    /**
     * Unlike the other tests, this one defaults to ANY_OF, so a call without a filter asks whether
     * any element equals the string.
     */
    fun isEqual(expectedValues: String, arrayFilterType: ArrayFilterType = ArrayFilterType.ANY_OF): Boolean {
        for (stringDataType in value) {
            when (arrayFilterType) {
                ArrayFilterType.ALL_OF -> {
                    if (!stringDataType.isEqual(expectedValues)) return false
                }
                ArrayFilterType.ANY_OF -> {
                    if (stringDataType.isEqual(expectedValues)) return true
                }
            }
        }
        return arrayFilterType == ArrayFilterType.ALL_OF
    }

    override fun isEqual(expected: List<StringDataType>): Boolean {
        // The sizes are checked first. An element of this list then counts as matched if any
        // expected element has the same value, so order is ignored and one expected entry can
        // match several repeated values.
        if (value.size != expected.size) return false
        for (value in value) {
            var matched = false
            for (expect in expected) {
                // Both sides read StringDataType.value, so each side applies its own
                // case-sensitivity setting before the comparison.
                if (expect.value == value.value) {
                    matched = true
                    break
                }
            }
            if (!matched) {
                return false
            }
        }
        return true
    }
}
