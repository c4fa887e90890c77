/*
 * Decodes the data_type string of an AttributeFilter. That field is nullable, so a filter may
 * leave it out.
 */
package com.moengage.condition.evaluator.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal enum class SupportedDataType {
    @SerialName("string") STRING,
    @SerialName("double") DOUBLE,
    @SerialName("bool") BOOL,
    /**
     * The JSON name here is datetime, while the constant is DATE.
     */
    @SerialName("datetime") DATE,
    @SerialName("array_string") ARRAY_STRING,
    @SerialName("array_double") ARRAY_DOUBLE
}
