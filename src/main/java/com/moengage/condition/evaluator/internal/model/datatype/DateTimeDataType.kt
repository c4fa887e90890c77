package com.moengage.condition.evaluator.internal.model.datatype

import com.moengage.condition.evaluator.internal.model.DateValueType
import ne.a_2
import ne.d_2
import ne.h_2
import ne.i_2
import ne.l_2
import ne.p_2
import ne.q_2

/**
 * A [DataType] capable of performing comparisons which are date based.
 */
internal class DateTimeDataType(
    private val rawValue: String,
    private val type: DateValueType,
    private val currentTime: h_2 = a_2.a.a()
) : DataType<l_2> {

    /**
     * The value getter is rebuilt on every access, so each comparison here and below works on a
     * fresh result, measured from the currentTime fixed at construction.
     */
    override fun isEqual(expected: l_2): Boolean {
        return value.compareTo(expected) == 0
    }

    /**
     * Returns true if [this] is after the [lowerRange].
     */
    fun after(lowerRange: l_2): Boolean {
        return value.b() > lowerRange.b()
    }

    /**
     * Returns true if [this] is before the [upperRange].
     */
    fun before(upperRange: l_2): Boolean {
        return value.b() < upperRange.b()
    }

    /**
     * Returns true if [this] lies between [lowerRange] and [upperRange], inclusive of [lowerRange].
     */
    fun isBetween(lowerRange: l_2, upperRange: l_2): Boolean {
        // The lower bound is inclusive and the upper bound exclusive: a value equal to upperRange
        // gives false.
        return on(lowerRange) || (after(lowerRange) && before(upperRange))
    }

    /**
     * Returns true if [this] lies on given [expected].
     */
    fun on(expected: l_2): Boolean {
        return value.b() == expected.b()
    }

    override val value: l_2
        get() {
            // For PAST and FUTURE, rawValue must parse as an Int, otherwise toInt() throws
            // NumberFormatException. ABSOLUTE hands rawValue on unparsed.
            return when (type) {
                DateValueType.PAST -> q_2.a(
                    i_2.b(currentTime, rawValue.toInt(), d_2.Companion.a(), p_2.Companion.a()),
                    p_2.Companion.a()
                )
                DateValueType.FUTURE -> q_2.a(
                    i_2.c(currentTime, rawValue.toInt(), d_2.Companion.a(), p_2.Companion.a()),
                    p_2.Companion.a()
                )
                DateValueType.ABSOLUTE -> q_2.a(h_2.Companion.g(rawValue), p_2.Companion.a())
            }
        }
}
