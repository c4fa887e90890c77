package com.moengage.condition.evaluator.internal.model.datatype

import com.moengage.condition.evaluator.internal.model.DateValueType
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime

/**
 * A [DataType] capable of performing comparisons which are date based.
 */
internal class DateTimeDataType(
    private val rawValue: String,
    private val type: DateValueType,
    private val currentTime: Instant = Clock.System.now()
) : DataType<LocalDateTime> {

    /**
     * The value getter is rebuilt on every access, so each comparison here and below works on a
     * fresh result, measured from the currentTime fixed at construction.
     */
    override fun isEqual(expected: LocalDateTime): Boolean {
        return value.compareTo(expected) == 0
    }

    /**
     * Returns true if [this] is after the [lowerRange].
     */
    fun after(lowerRange: LocalDateTime): Boolean {
        return value.date > lowerRange.date
    }

    /**
     * Returns true if [this] is before the [upperRange].
     */
    fun before(upperRange: LocalDateTime): Boolean {
        return value.date < upperRange.date
    }

    /**
     * Returns true if [this] lies between [lowerRange] and [upperRange], inclusive of [lowerRange].
     */
    fun isBetween(lowerRange: LocalDateTime, upperRange: LocalDateTime): Boolean {
        // The lower bound is inclusive and the upper bound exclusive: a value equal to upperRange
        // gives false.
        return on(lowerRange) || (after(lowerRange) && before(upperRange))
    }

    /**
     * Returns true if [this] lies on given [expected].
     */
    fun on(expected: LocalDateTime): Boolean {
        return value.date == expected.date
    }

    override val value: LocalDateTime
        get() {
            // For PAST and FUTURE, rawValue must parse as an Int, otherwise toInt() throws
            // NumberFormatException. ABSOLUTE hands rawValue on unparsed.
            return when (type) {
                DateValueType.PAST -> currentTime
                    .minus(rawValue.toInt(), DateTimeUnit.DAY, TimeZone.currentSystemDefault())
                    .toLocalDateTime(TimeZone.currentSystemDefault())
                DateValueType.FUTURE -> currentTime
                    .plus(rawValue.toInt(), DateTimeUnit.DAY, TimeZone.currentSystemDefault())
                    .toLocalDateTime(TimeZone.currentSystemDefault())
                DateValueType.ABSOLUTE -> Instant.parse(rawValue).toLocalDateTime(TimeZone.currentSystemDefault())
            }
        }
}
