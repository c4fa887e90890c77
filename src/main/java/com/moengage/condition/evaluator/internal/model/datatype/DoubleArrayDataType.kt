/*
 * Applies numeric tests across a list of DoubleDataType elements. Each element runs the test
 * itself, and ArrayFilterType decides how the answers combine. ALL_OF stops at the first element
 * that fails, and ANY_OF stops at the first element that passes, so an empty list gives true for
 * ALL_OF and false for ANY_OF. The list-typed isEqual compares two lists as collections of numbers
 * and ignores their order.
 */
package com.moengage.condition.evaluator.internal.model.datatype

import com.moengage.condition.evaluator.internal.model.ArrayFilterType

internal class DoubleArrayDataType(override val value: List<DoubleDataType>) : DataType<List<DoubleDataType>> {

    fun isGreaterThan(operand: Double, arrayFilterType: ArrayFilterType): Boolean {
        for (double in value) {
            when (arrayFilterType) {
                ArrayFilterType.ALL_OF -> {
                    if (!double.isGreaterThan(operand)) return false
                }
                ArrayFilterType.ANY_OF -> {
                    if (double.isGreaterThan(operand)) return true
                }
            }
        }
        // This line runs only when no early return fired: under ALL_OF every element passed, and
        // under ANY_OF none did.
        return arrayFilterType == ArrayFilterType.ALL_OF
    }

    fun isLessThan(operand: Double, arrayFilterType: ArrayFilterType): Boolean {
        for (double in value) {
            when (arrayFilterType) {
                ArrayFilterType.ALL_OF -> {
                    if (!double.isLessThan(operand = operand)) return false
                }
                ArrayFilterType.ANY_OF -> {
                    if (double.isLessThan(operand = operand)) return true
                }
            }
        }
        return arrayFilterType == ArrayFilterType.ALL_OF
    }

    /**
     * Whether the bounds count as inside the range depends on DoubleDataType.isInBetween, which
     * each element applies to itself.
     */
    fun isInBetween(lowerRange: Double, upperRange: Double, arrayFilterType: ArrayFilterType): Boolean {
        for (double in value) {
            when (arrayFilterType) {
                ArrayFilterType.ALL_OF -> {
                    if (!double.isInBetween(lowerRange = lowerRange, upperRange = upperRange)) return false
                }
                ArrayFilterType.ANY_OF -> {
                    if (double.isInBetween(lowerRange = lowerRange, upperRange = upperRange)) return true
                }
            }
        }
        return arrayFilterType == ArrayFilterType.ALL_OF
    }

    fun isEqual(expected: Double, arrayFilterType: ArrayFilterType): Boolean {
        for (stringDataType in value) {
            when (arrayFilterType) {
                ArrayFilterType.ALL_OF -> {
                    if (!stringDataType.isEqual(expected = expected)) return false
                }
                ArrayFilterType.ANY_OF -> {
                    if (stringDataType.isEqual(expected = expected)) return true
                }
            }
        }
        return arrayFilterType == ArrayFilterType.ALL_OF
    }

    override fun isEqual(expected: List<DoubleDataType>): Boolean {
        // Lists of different sizes never match; lists of equal size go on to a lookup that ignores
        // order.
        if (value.size != expected.size) return false
        for (value in value) {
            var matched = false
            for (expect in expected) {
                if (expect.value.toDouble() == value.value.toDouble()) {
                    matched = true
                    break
                }
            }
            // An element only needs some match in expected, and a match is not used up, so [1, 1,
            // 2] equals [1, 2, 2] while [1, 2] does not equal [1, 3].
            if (!matched) {
                return false
            }
        }
        return true
    }
}
