/*
 * Evaluates a numeric filter against a tracked JSON array of numbers. Tracked elements are wrapped
 * in a DoubleArrayDataType, which handles the comparison operators together with an array filter
 * type that says whether any or all elements must match. IN is handled here against the filter's
 * list of numbers.
 */
package com.moengage.condition.evaluator.internal.evaluators

import com.moengage.condition.evaluator.LoggerHandler
import com.moengage.condition.evaluator.internal.model.ArrayFilterType
import com.moengage.condition.evaluator.internal.model.AttributeFilter
import com.moengage.condition.evaluator.internal.model.SupportedOperator
import com.moengage.condition.evaluator.internal.model.datatype.DoubleArrayDataType
import com.moengage.condition.evaluator.internal.model.datatype.DoubleDataType

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

/**
 * Double array evaluator to evaluate filter with tracked values based on operator
 */
internal class DoubleArrayEvaluator : Evaluator {
    private val tag = "ConditionEvaluator_DoubleArrayEvaluator"

    override fun evaluate(
        campaignAttributeFilter: AttributeFilter,
        trackedEventAttributes: JsonElement
    ): Boolean {
        LoggerHandler.log {
            "$tag evaluate(): $trackedEventAttributes"
        }
        // Without a filter value only EXISTS passes, and the tracked array is never read.
        val filterValueElement = campaignAttributeFilter.value ?: run {
            LoggerHandler.log {
                "$tag evaluate(): filter value or arrayFilterType is null"
            }
            return campaignAttributeFilter.operator == SupportedOperator.EXISTS
        }
        // Throws if the tracked value is not an array or an element is not numeric, e.g. [1, "a"].
        val attributeValue = DoubleArrayDataType(
            trackedEventAttributes.jsonArray.map {
                DoubleDataType(it.jsonPrimitive.double)
            }
        )

        // An empty tracked array fails every operator, and FilterConditionEvaluator then turns
        // that into true for a negated filter.
        if (attributeValue.value.isEmpty()) {
            LoggerHandler.log {
                "$tag evaluate(): tracked value is empty"
            }
            return false
        }

        // Negated filters always use ANY_OF, so after negation they mean that no element matches.
        // For example, negated EQUAL_TO 5 on [3, 5] gives true, then false. A missing
        // arrayFilterType also defaults to ANY_OF.
        val arrayFilterType = if (campaignAttributeFilter.negate || campaignAttributeFilter.arrayFilterType == null) {
            ArrayFilterType.ANY_OF
        } else {
            campaignAttributeFilter.arrayFilterType
        }
        return when (campaignAttributeFilter.operator) {
            SupportedOperator.EQUAL_TO -> attributeValue.isEqual(filterValueElement.jsonPrimitive.double, arrayFilterType)
            SupportedOperator.LESS_THAN -> attributeValue.isLessThan(filterValueElement.jsonPrimitive.double, arrayFilterType)
            SupportedOperator.GREATER_THAN -> attributeValue.isGreaterThan(filterValueElement.jsonPrimitive.double, arrayFilterType)
            SupportedOperator.BETWEEN -> {
                val filterValue2 = campaignAttributeFilter.value1 ?: run {
                    LoggerHandler.log {
                        "$tag evaluate(): value1 can't be null for between operator"
                    }
                    return false
                }
                attributeValue.isInBetween(
                    filterValueElement.jsonPrimitive.double,
                    filterValue2.jsonPrimitive.double,
                    arrayFilterType
                )
            }
            SupportedOperator.IN -> {
                // The filter value must be a JSON array here. ANY_OF returns true at the first
                // tracked element found in it, and ALL_OF returns false at the first one missing.
                filterValueElement.jsonArray.map {
                    it.jsonPrimitive.double
                }.run {
                    attributeValue.value.forEach {
                        val contains = this.contains(it.value)
                        if (contains) {
                            if (arrayFilterType == ArrayFilterType.ANY_OF) {
                                return true
                            }
                        } else if (!contains && arrayFilterType == ArrayFilterType.ALL_OF) {
                            return false
                        }
                    }
                    // This is reached after every element was checked: for ALL_OF all were found,
                    // and for ANY_OF none were. For [2, 4] IN [1, 2], ANY_OF is true at 2 and
                    // ALL_OF is false at 4.
                    arrayFilterType == ArrayFilterType.ALL_OF
                }
            }
            else -> {
                LoggerHandler.log {
                    "$tag evaluate(): operator not supported"
                }
                false
            }
        }
    }
}
