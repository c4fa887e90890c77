/*
 * Reads the tracked attribute as a double and checks it against the filter's value, using the
 * operator the filter names and DoubleDataType's comparisons.
 */
package com.moengage.condition.evaluator.internal.evaluators

import com.moengage.condition.evaluator.LoggerHandler
import com.moengage.condition.evaluator.internal.model.AttributeFilter
import com.moengage.condition.evaluator.internal.model.SupportedOperator
import com.moengage.condition.evaluator.internal.model.datatype.DoubleDataType
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

/**
 * Compares a tracked number.
 */
internal class DoubleEvaluator : Evaluator {
    private val tag = "ConditionEvaluator_DoubleEvaluator"

    override fun evaluate(campaignAttributeFilter: AttributeFilter, trackedEventAttributes: JsonElement): Boolean {
        LoggerHandler.log { "$tag evaluate(): $trackedEventAttributes" }
        // A filter without a value matches only for EXISTS; every other operator then returns
        // false.
        val filterValueElement = campaignAttributeFilter.value
            ?: return campaignAttributeFilter.operator == SupportedOperator.EXISTS
        // A tracked element that is not a primitive, or a primitive that is not a number, throws
        // here instead of returning false.
        val attribute = DoubleDataType(trackedEventAttributes.jsonPrimitive.double)
        return when (campaignAttributeFilter.operator) {
            SupportedOperator.EQUAL_TO -> attribute.isEqual(filterValueElement.jsonPrimitive.double)
            SupportedOperator.LESS_THAN -> attribute.isLessThan(filterValueElement.jsonPrimitive.double)
            SupportedOperator.GREATER_THAN -> attribute.isGreaterThan(filterValueElement.jsonPrimitive.double)
            SupportedOperator.BETWEEN -> {
                // BETWEEN takes value1 as the upper bound and fails without it. With value 10 and
                // value1 20, a tracked 15 calls isInBetween(10.0, 20.0).
                val upper = campaignAttributeFilter.value1 ?: return false
                attribute.isInBetween(filterValueElement.jsonPrimitive.double, upper.jsonPrimitive.double)
            }
            // IN expects value to be a JSON array, so [1, 2.5] matches a tracked 2.5.
            SupportedOperator.IN -> filterValueElement.jsonArray.any { attribute.isEqual(it.jsonPrimitive.double) }
            SupportedOperator.EXISTS -> true
            else -> false.also { LoggerHandler.log { "$tag evaluate(): operator not supported" } }
        }
    }
}
