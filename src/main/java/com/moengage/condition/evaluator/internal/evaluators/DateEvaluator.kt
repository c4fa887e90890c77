/*
 * Evaluates a date attribute filter against a tracked date string. The tracked value is always
 * parsed as an absolute date, while filter bounds are parsed according to the filter's valueType.
 * Operators without a filter value compare against the current local time. The others compare
 * against one or two parsed bounds through DateTimeDataType's before, after, on and isBetween.
 */
package com.moengage.condition.evaluator.internal.evaluators

import com.moengage.condition.evaluator.LoggerHandler
import com.moengage.condition.evaluator.internal.model.AttributeFilter
import com.moengage.condition.evaluator.internal.model.DateValueType
import com.moengage.condition.evaluator.internal.model.SupportedOperator
import com.moengage.condition.evaluator.internal.model.datatype.DateTimeDataType

import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonPrimitive

/**
 * Date evaluator to evaluate filter with tracked values based on operator
 */
internal class DateEvaluator : Evaluator {
    private val tag = "ConditionEvaluator_DateEvaluator"

    override fun evaluate(
        campaignAttributeFilter: AttributeFilter,
        trackedEventAttributes: JsonElement
    ): Boolean {
        LoggerHandler.log {
            "$tag evaluate(): $trackedEventAttributes"
        }

        // valueType is checked first, even for TODAY and EXISTS, which do not use it, so a filter
        // missing it fails for every operator.
        if (campaignAttributeFilter.valueType == null) {
            LoggerHandler.log {
                "$tag evaluate(): valueType can't be null for date type"
            }
            return false
        }

        // This is parsed before the value check, so a tracked value that is not a JSON primitive
        // throws even for EXISTS.
        val attributeValue = DateTimeDataType(
            trackedEventAttributes.jsonPrimitive.content,
            DateValueType.ABSOLUTE
        )
        // With no filter value, only TODAY and EXISTS can match; TODAY compares the tracked date
        // to now in the device's default time zone.
        val filterValueElement = campaignAttributeFilter.value ?: run {
            return when (campaignAttributeFilter.operator) {
                SupportedOperator.TODAY -> {
                    attributeValue.on(
                        Clock.System.now().toLocalDateTime(
                            TimeZone.currentSystemDefault()
                        )
                    )
                }
                SupportedOperator.EXISTS -> {
                    true
                }
                else -> false
            }
        }

        /**
         * Value based date operators
         */
        val filterValue1 =
            DateTimeDataType(filterValueElement.jsonPrimitive.content, campaignAttributeFilter.valueType).value
        return when (campaignAttributeFilter.operator) {
            SupportedOperator.BEFORE -> {
                attributeValue.before(filterValue1)
            }
            SupportedOperator.AFTER -> {
                attributeValue.after(filterValue1)
            }
            SupportedOperator.ON -> {
                attributeValue.on(filterValue1)
            }
            SupportedOperator.BETWEEN -> {
                // BETWEEN needs value1 as the second bound, parsed with the same valueType;
                // without it the filter fails.
                val filterValue2 = campaignAttributeFilter.value1 ?: run {
                    LoggerHandler.log {
                        "$tag evaluate(): value1 can't be null for between operator"
                    }
                    return false
                }
                attributeValue.isBetween(
                    filterValue1,
                    DateTimeDataType(filterValue2.jsonPrimitive.content, campaignAttributeFilter.valueType).value
                )
            }
            SupportedOperator.IN_THE_NEXT -> {
                // The range runs from now to the parsed bound; IN_THE_LAST below uses the reverse
                // order, from the bound to now.
                attributeValue.isBetween(
                    Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()),
                    filterValue1
                )
            }
            SupportedOperator.IN_THE_LAST -> {
                attributeValue.isBetween(
                    filterValue1,
                    Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
                )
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
