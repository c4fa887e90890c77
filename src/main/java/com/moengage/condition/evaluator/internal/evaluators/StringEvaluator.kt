/*
 * Evaluates a filter against one tracked string. The interface method reads the case flag and the
 * tracked value, then hands them to the internal overload. StringArrayEvaluator also calls that
 * overload once per array element. The overload reads the filter value either as one string or as
 * a list, depending on the operator.
 */
package com.moengage.condition.evaluator.internal.evaluators

import com.moengage.condition.evaluator.LoggerHandler
import com.moengage.condition.evaluator.internal.getCaseSensitiveValue
import com.moengage.condition.evaluator.internal.model.AttributeFilter
import com.moengage.condition.evaluator.internal.model.SupportedOperator
import com.moengage.condition.evaluator.internal.model.datatype.StringDataType
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

/**
 * Compares a tracked string; unless case-sensitive, both sides are compared in lower case.
 */
internal class StringEvaluator : Evaluator {
    private val tag = "ConditionEvaluator_StringEvaluator"

    override fun evaluate(campaignAttributeFilter: AttributeFilter, trackedEventAttributes: JsonElement): Boolean {
        LoggerHandler.log { "$tag evaluate(): $trackedEventAttributes" }
        val caseSensitive = campaignAttributeFilter.caseSensitive ?: false
        // A missing filter value passes only EXISTS, so EMPTY also needs some filter value to
        // reach its check below.
        val filterValueElement = campaignAttributeFilter.value
            ?: return campaignAttributeFilter.operator == SupportedOperator.EXISTS
        // content is the primitive's text, so a tracked number 5 compares as "5"; an object or
        // array here throws.
        val attribute = StringDataType(trackedEventAttributes.jsonPrimitive.content, caseSensitive)
        return evaluate(campaignAttributeFilter.operator, attribute, filterValueElement, caseSensitive)
    }

    /** One string against the filter's value (or values, for the "in the following" operators). */
    internal fun evaluate(
        operator: SupportedOperator,
        attribute: StringDataType,
        filterValue: JsonElement,
        caseSensitive: Boolean
    ): Boolean {
        // A function, not a value: the array is read only by the list operators, and calling it on
        // a primitive filter value throws.
        fun values() = filterValue.jsonArray.map { it.jsonPrimitive.content.getCaseSensitiveValue(caseSensitive) }
        // Lazy, so a list filter value is never read as a single primitive.
        val expected by lazy { filterValue.jsonPrimitive.content.getCaseSensitiveValue(caseSensitive) }
        return when (operator) {
            SupportedOperator.EQUAL_TO -> attribute.isEqual(expected)
            // Example: IN ["gold","silver"] with tracked "silver" gives true.
            SupportedOperator.IN -> values().any { attribute.isEqual(it) }
            SupportedOperator.CONTAINS -> attribute.contains(expected)
            SupportedOperator.CONTAINS_IN_THE_FOLLOWING -> values().any { attribute.contains(it) }
            SupportedOperator.STARTS_WITH -> attribute.startsWith(expected)
            SupportedOperator.STARTS_WITH_IN_THE_FOLLOWING -> values().any { attribute.startsWith(it) }
            SupportedOperator.ENDS_WITH -> attribute.endsWith(expected)
            SupportedOperator.ENDS_WITH_IN_THE_FOLLOWING -> values().any { attribute.endsWith(it) }
            SupportedOperator.EXISTS -> true
            SupportedOperator.EMPTY -> attribute.value.isEmpty()
            else -> false.also { LoggerHandler.log { "$tag evaluate(): operator not supported" } }
        }
    }
}
