/*
 * Evaluates a boolean attribute filter against a tracked JSON value. Only equality and existence
 * checks are supported, and negation is not applied here.
 */
package com.moengage.condition.evaluator.internal.evaluators

import com.moengage.condition.evaluator.LoggerHandler
import com.moengage.condition.evaluator.internal.model.AttributeFilter
import com.moengage.condition.evaluator.internal.model.SupportedOperator
import com.moengage.condition.evaluator.internal.model.datatype.BoolDataType

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonPrimitive

/**
 * Bool evaluator to evaluate filter with tracked values based on operator
 */
internal class BoolEvaluator : Evaluator {
    private val tag = "ConditionEvaluator_BoolEvaluator"

    override fun evaluate(
        campaignAttributeFilter: AttributeFilter,
        trackedEventAttributes: JsonElement
    ): Boolean {
        LoggerHandler.log {
            "$tag evaluate(): $trackedEventAttributes"
        }
        // A filter without a value can only be an existence check, so the result is true for
        // EXISTS and false for anything else.
        val filterValueElement = campaignAttributeFilter.value ?: run {
            LoggerHandler.log {
                "$tag evaluate(): filter value is null"
            }
            return campaignAttributeFilter.operator == SupportedOperator.EXISTS
        }
        // will have single filter value

        when (campaignAttributeFilter.operator) {
            SupportedOperator.EQUAL_TO -> {
                // Both sides are read as JSON booleans; the boolean accessor throws if the content
                // is not true or false, e.g. a tracked string "yes".
                val filterValue = filterValueElement.jsonPrimitive.boolean
                val attributeValue = trackedEventAttributes.jsonPrimitive.boolean
                return BoolDataType(attributeValue).isEqual(filterValue)
            }
            // FilterConditionEvaluator only calls this once the attribute is known to be present,
            // so it counts as existing.
            SupportedOperator.EXISTS -> {
                return true
            }
            else -> {
                LoggerHandler.log {
                    "$tag evaluate(): operator not supported"
                }
                return false
            }
        }
    }
}
