/*
 * Decides whether tracked event attributes satisfy a campaign filter condition. The map overload
 * converts both maps to JSON and passes them to the JSON overload, which walks the "filters"
 * array. Entries with their own "filter_operator" are nested groups handled by evaluateFilters.
 * Other entries are decoded as AttributeFilter and checked by FilterConditionEvaluator.
 * evaluateFilters calls back into evaluate, so groups nest to any depth, and any thrown error
 * makes the result false.
 */
package com.moengage.condition.evaluator

import com.moengage.condition.evaluator.internal.FilterConditionEvaluator
import com.moengage.condition.evaluator.internal.decodeJsonElement
import com.moengage.condition.evaluator.internal.model.AttributeFilter
import com.moengage.condition.evaluator.internal.model.SupportedFilterOperator
import com.moengage.condition.evaluator.internal.toJsonObject
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class ConditionEvaluator {

    private val tag = "ConditionEvaluator_ConditionEvaluator"

    fun evaluate(
        campaignFilterCondition: Map<String, Any?>,
        trackedEventAttributes: Map<String, Any?>,
    ): Boolean {
        LoggerHandler.log {
            "$tag evaluate(): campaignFilterCondition = $campaignFilterCondition, " +
                "trackedEventAttributes = $trackedEventAttributes"
        }
        return evaluate(campaignFilterCondition.toJsonObject(), trackedEventAttributes.toJsonObject())
    }

    fun evaluate(campaignFilterCondition: JsonObject, trackedEventAttributes: JsonObject): Boolean {
        LoggerHandler.log {
            "$tag evaluate(): campaignFilterCondition = $campaignFilterCondition, " +
                "trackedEventAttributes = $trackedEventAttributes"
        }
        return try {
            // A missing "filters" key means there is no restriction, so the result is true; a
            // "filters" value that is not an array throws and ends in false through the catch.
            val campaignFilters = campaignFilterCondition["filters"]?.jsonArray
                ?: return true.also {
                    LoggerHandler.log {
                        "$tag evaluate(): no campaign filter available"
                    }
                }

            var isFilterSatisfied = false
            for (condition in campaignFilters) {
                val item = condition.jsonObject
                isFilterSatisfied = if (item.containsKey("filter_operator")) {
                    evaluateFilters(item, trackedEventAttributes)
                } else {
                    FilterConditionEvaluator(
                        decodeJsonElement(AttributeFilter.serializer(), item)
                    ).evaluate(trackedEventAttributes)
                }

                // The group's operator short-circuits: with OR the first satisfied entry returns
                // true, and with AND the first failed entry returns false. For entries [true,
                // false], AND returns false at the second entry and OR returns true at the first.
                val operator = campaignFilterCondition["filter_operator"]?.jsonPrimitive?.content
                if (operator == SupportedFilterOperator.OR.value && isFilterSatisfied) {
                    LoggerHandler.log {
                        "$tag evaluate(): success for OR condition"
                    }
                    return true
                }
                if (operator == SupportedFilterOperator.AND.value && !isFilterSatisfied) {
                    LoggerHandler.log {
                        "$tag evaluate(): Failure for AND condition"
                    }
                    return false
                }
            }
            (campaignFilters.isEmpty() || isFilterSatisfied).also {
                LoggerHandler.log { "$tag evaluate(): evaluation success? $it" }
            }
        } catch (e: Throwable) {
            LoggerHandler.log(LogLevel.ERROR, e) { "$tag evaluate(): " }
            false
        }
    }

    private fun evaluateFilters(
        campaignFilter: JsonObject,
        trackedEventAttribute: JsonObject
    ): Boolean {
        LoggerHandler.log {
            "$tag evaluateFilters(): campaignFilter = $campaignFilter, " +
                "trackedEventAttribute = $trackedEventAttribute"
        }
        if (campaignFilter.containsKey("data_type")) {
            val dataType = campaignFilter["data_type"]?.jsonPrimitive?.content
            val attributeName = campaignFilter["name"]?.jsonPrimitive?.content
            // The named attribute's values become an array to iterate: for an "object" type the
            // single object is wrapped, while other types must already be an array, and a value of
            // another shape throws up to evaluate's catch. A missing name or attribute gives an
            // empty array, so the group fails.
            val attribute = if (attributeName != null && trackedEventAttribute.containsKey(attributeName)) {
                if (dataType == "object") {
                    trackedEventAttribute[attributeName]?.jsonObject?.let { JsonArray(listOf(it)) }
                        ?: JsonArray(emptyList())
                } else {
                    trackedEventAttribute[attributeName]?.jsonArray ?: JsonArray(emptyList())
                }
            } else {
                JsonArray(emptyList()) //Empty json array value
            }

            // The whole group, with its own filters, is evaluated again against each element,
            // which must be an object; one matching element is enough.
            attribute.forEach { obj ->
                if (evaluate(campaignFilter, obj.jsonObject)) {
                    LoggerHandler.log { "$tag evaluateFilters(): success" }
                    return true
                }
            }
            LoggerHandler.log { "$tag evaluateFilters(): failed, no matching attribute" }
            return false
        }
        // Without "data_type" the group applies to the full attribute object.
        return evaluate(campaignFilter, trackedEventAttribute)
    }
}
