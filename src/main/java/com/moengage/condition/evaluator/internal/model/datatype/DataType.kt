/*
 * Wraps a tracked value together with its comparisons. The interface fixes value and isEqual, and
 * each concrete type compares directly on value.
 */
package com.moengage.condition.evaluator.internal.model.datatype

/**
 * A tracked value of one data type.
 */
internal interface DataType<T> {
    val value: T
    fun isEqual(expected: T): Boolean
}

internal data class BoolDataType(override val value: Boolean) : DataType<Boolean> {
    override fun isEqual(expected: Boolean): Boolean = value == expected
}

internal data class DoubleDataType(override val value: Double) : DataType<Double> {
    /**
     * Exact equality, so 0.1 + 0.2 is not equal to 0.3.
     */
    override fun isEqual(expected: Double): Boolean = value == expected
    /**
     * Strict, so equal values give false here and in isLessThan.
     */
    fun isGreaterThan(operand: Double): Boolean = value > operand
    fun isLessThan(operand: Double): Boolean = value < operand

    /** Within [lowerRange, upperRange], both ends included. */
    fun isInBetween(lowerRange: Double, upperRange: Double): Boolean = value in lowerRange..upperRange
}
