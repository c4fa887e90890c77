/*
 * Evaluates a filter against a tracked JSON array of strings. Each element becomes a
 * StringDataType; for operators other than EQUAL_TO and EXISTS, each element is checked through
 * StringEvaluator's per-value method. ALL_OF or ANY_OF decides how those results combine.
 */
package com.moengage.condition.evaluator.internal.evaluators

import com.moengage.condition.evaluator.LoggerHandler
import com.moengage.condition.evaluator.internal.getCaseSensitiveValue
import com.moengage.condition.evaluator.internal.model.ArrayFilterType
import com.moengage.condition.evaluator.internal.model.AttributeFilter
import com.moengage.condition.evaluator.internal.model.SupportedOperator
import com.moengage.condition.evaluator.internal.model.datatype.StringArrayDataType
import com.moengage.condition.evaluator.internal.model.datatype.StringDataType
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

/**
 * Compares a tracked list of strings: any of them, or all of them, must match. A negated filter
 * checks any, so that negation means none matches.
 */
internal class StringArrayEvaluator : Evaluator {
    private val tag = "ConditionEvaluator_StringArrayEvaluator"

    override fun evaluate(campaignAttributeFilter: AttributeFilter, trackedEventAttributes: JsonElement): Boolean {
        LoggerHandler.log { "$tag evaluate(): $trackedEventAttributes" }
        val caseSensitive = campaignAttributeFilter.caseSensitive ?: false
        // With no filter value only EXISTS passes, and the tracked value is never read.
        val filterValueElement = campaignAttributeFilter.value
            ?: return campaignAttributeFilter.operator == SupportedOperator.EXISTS
        // jsonArray and jsonPrimitive throw IllegalArgumentException when the tracked value isn't
        // an array or an element isn't a primitive.
        val attribute = StringArrayDataType(
            trackedEventAttributes.jsonArray.map { StringDataType(it.jsonPrimitive.content, caseSensitive) }
        )
        // An empty list fails every operator, EXISTS included.
        if (attribute.value.isEmpty()) return false
        val arrayFilterType = if (campaignAttributeFilter.negate || campaignAttributeFilter.arrayFilterType == null) {
            ArrayFilterType.ANY_OF
        } else {
            campaignAttributeFilter.arrayFilterType
        }
        val single = StringEvaluator()
        val matches = { value: StringDataType ->
            single.evaluate(campaignAttributeFilter.operator, value, filterValueElement, caseSensitive)
        }
        // Example: tracked ["red","blue"] with CONTAINS "re" gives true under ANY_OF and false
        // under ALL_OF. EQUAL_TO instead goes to StringArrayDataType.isEqual together with the
        // chosen filter type.
        return when (campaignAttributeFilter.operator) {
            SupportedOperator.EQUAL_TO ->
                attribute.isEqual(filterValueElement.jsonPrimitive.content.getCaseSensitiveValue(caseSensitive), arrayFilterType)
            SupportedOperator.EXISTS -> true
            else -> if (arrayFilterType == ArrayFilterType.ALL_OF) attribute.value.all(matches) else attribute.value.any(matches)
        }
    }
}
