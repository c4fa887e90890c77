/*
 * Decodes the operator string that every AttributeFilter must carry. Entries are matched by their
 * SerialName rather than their constant name, so renaming a constant keeps the JSON format but
 * editing a SerialName changes it.
 */
package com.moengage.condition.evaluator.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal enum class SupportedOperator {
    /**
     * Serialized as "is"; Kotlin code refers to it as EQUAL_TO.
     */
    @SerialName("is") EQUAL_TO,

    @SerialName("lessThan") LESS_THAN,
    @SerialName("greaterThan") GREATER_THAN,
    @SerialName("between") BETWEEN,
    @SerialName("in") IN,

    @SerialName("exists") EXISTS,

    @SerialName("contains") CONTAINS,
    /**
     * Each InTheFollowing entry has its own JSON name, separate from contains, startsWith and
     * endsWith.
     */
    @SerialName("containsInTheFollowing") CONTAINS_IN_THE_FOLLOWING,
    @SerialName("startsWith") STARTS_WITH,
    @SerialName("startsWithInTheFollowing") STARTS_WITH_IN_THE_FOLLOWING,
    @SerialName("endsWith") ENDS_WITH,
    @SerialName("endsWithInTheFollowing") ENDS_WITH_IN_THE_FOLLOWING,

    @SerialName("inTheLast") IN_THE_LAST,
    @SerialName("inTheNext") IN_THE_NEXT,
    @SerialName("after") AFTER,
    @SerialName("before") BEFORE,
    @SerialName("on") ON,
    @SerialName("today") TODAY,

    @SerialName("empty") EMPTY
}
