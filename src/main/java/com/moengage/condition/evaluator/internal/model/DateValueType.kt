/*
 * Decodes the nullable value_type string of an AttributeFilter into one of three constants.
 */
package com.moengage.condition.evaluator.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal enum class DateValueType {
    /**
     * The JSON name is relative_past, not the constant name PAST.
     */
    @SerialName("relative_past") PAST,
    @SerialName("relative_future") FUTURE,
    @SerialName("absolute") ABSOLUTE
}
