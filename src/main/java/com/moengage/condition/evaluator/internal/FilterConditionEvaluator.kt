/*
 * Decides whether one campaign attribute filter matches a tracked event's attributes. evaluate
 * looks up the filter's attribute name in the tracked JSON object and settles missing data itself.
 * Otherwise it picks an evaluator by the filter's data type and hands it the filter and the
 * tracked value. The negate flag is applied here to the evaluator's result, so evaluators report
 * the outcome before negation.
 */
package com.moengage.condition.evaluator.internal

import com.moengage.condition.evaluator.LoggerHandler
import com.moengage.condition.evaluator.internal.evaluators.BoolEvaluator
import com.moengage.condition.evaluator.internal.evaluators.DateEvaluator
import com.moengage.condition.evaluator.internal.evaluators.DoubleArrayEvaluator
import com.moengage.condition.evaluator.internal.evaluators.DoubleEvaluator
import com.moengage.condition.evaluator.internal.evaluators.Evaluator
import com.moengage.condition.evaluator.internal.evaluators.StringArrayEvaluator
import com.moengage.condition.evaluator.internal.evaluators.StringEvaluator
import com.moengage.condition.evaluator.internal.model.AttributeFilter
import com.moengage.condition.evaluator.internal.model.SupportedDataType
import com.moengage.condition.evaluator.internal.model.SupportedOperator

import kotlinx.serialization.json.JsonObject

/**
 * Filter condition evaluator
 */
internal class FilterConditionEvaluator(private val campaignAttributeFilter: AttributeFilter) {
    private val tag = "ConditionEvaluator_FilterConditionEvaluator"

    /**
     * Builds a new evaluator on each call; the when is exhaustive over SupportedDataType, so it
     * has no fallback branch.
     */
    private fun getDataTypeEvaluator(type: SupportedDataType): Evaluator {
        return when (type) {
            SupportedDataType.STRING -> StringEvaluator()
            SupportedDataType.BOOL -> BoolEvaluator()
            SupportedDataType.DOUBLE -> DoubleEvaluator()
            SupportedDataType.ARRAY_STRING -> StringArrayEvaluator()
            SupportedDataType.ARRAY_DOUBLE -> DoubleArrayEvaluator()
            SupportedDataType.DATE -> DateEvaluator()
        }
    }

    fun evaluate(trackedEventAttributes: JsonObject?): Boolean {
        LoggerHandler.log {
            "$tag evaluate(): $trackedEventAttributes"
        }
        // With no tracked attributes at all, the result is just negate: a negated filter passes
        // and a plain one fails.
        if (trackedEventAttributes == null) {
            LoggerHandler.log {
                "$tag evaluate(): tracked attribute filter null with negate ${campaignAttributeFilter.negate}"
            }
            return campaignAttributeFilter.negate
        }
        val attributeValue = trackedEventAttributes.get(campaignAttributeFilter.name)
        // For an absent attribute, only a negated EXISTS filter passes, e.g. "not exists" on a
        // missing key gives true. Every other filter, negated or not, gives false.
        if (attributeValue == null) {
            LoggerHandler.log {
                "$tag evaluate(): no value exist for ${campaignAttributeFilter.name}"
            }
            return campaignAttributeFilter.operator == SupportedOperator.EXISTS && campaignAttributeFilter.negate
        }
        // A null dataType yields false before negation, so a negated filter without a type passes.
        val isFilterSatisfied = campaignAttributeFilter.dataType?.let {
            getDataTypeEvaluator(
                it
            ).evaluate(campaignAttributeFilter, attributeValue)
        } ?: false

        LoggerHandler.log {
            "$tag evaluate(): isFilterSatisfied = $isFilterSatisfied, negate = ${campaignAttributeFilter.negate}"
        }

        return if (campaignAttributeFilter.negate) {
            !isFilterSatisfied
        } else {
            isFilterSatisfied
        }
    }
}
