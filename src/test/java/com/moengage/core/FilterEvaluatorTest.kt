/*
 * Checks FilterEvaluator, which matches one condition object against one event object and returns
 * a Boolean. The condition gives data_type, operator, attribute name and value, with optional
 * flags such as case_sensitive, negate and value1. The event stores its attributes as JSON strings
 * under EVENT_ATTRS, and its datetime values as a nested array under EVENT_ATTRS_CUST.
 */
package com.moengage.core

import com.moengage.core.segmentation.FilterEvaluator
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FilterEvaluatorTest {
    /**
     * The plain attributes cover the string, double and bool cases; the departure time is stored
     * in epoch milliseconds inside the timestamp array of the custom attributes.
     */
    private val event = JSONObject()
        .put("EVENT_ATTRS", JSONObject().put("city", "Denpasar").put("fare", 120.5).put("roundTrip", true).toString())
        .put("EVENT_ATTRS_CUST", JSONObject().put("timestamp", JSONArray().put(JSONObject().put("departure", 1_767_225_600_000))).toString())

    /**
     * Picks the attribute name from the data type. The value is left out when it is null, which
     * the exists case needs, and each extra pair is added as a further condition key.
     */
    private fun evaluate(dataType: String, operator: String, value: Any?, vararg extra: Pair<String, Any>): Boolean {
        val condition = JSONObject().put("data_type", dataType).put("operator", operator)
            .put("name", mapOf("string" to "city", "double" to "fare", "bool" to "roundTrip", "datetime" to "departure")[dataType])
        value?.let { condition.put("value", it) }
        extra.forEach { (key, v) -> condition.put(key, v) }
        return FilterEvaluator(condition, event).evaluate()
    }

    @Test
    fun evaluatesEachDataTypeAndNegation() {
        // Matching ignores case by default, so "den" matches "Denpasar"; with case_sensitive set
        // it does not.
        assertEquals(true, evaluate("string", "startsWith", "den"))
        assertEquals(false, evaluate("string", "startsWith", "den", "case_sensitive" to true))
        // negate flips the result: "is" matches without regard to case, so negating it gives
        // false.
        assertEquals(false, evaluate("string", "is", "denpasar", "negate" to true))
        assertEquals(true, evaluate("string", "in", JSONArray().put("Jakarta").put("denpasar")))

        // value and value1 are the bounds of between, and the fare 120.5 falls between 100 and
        // 150.
        assertEquals(true, evaluate("double", "between", 100, "value1" to 150))
        assertEquals(false, evaluate("double", "greaterThan", 200))
        assertEquals(true, evaluate("double", "is", 99, "negate" to true))

        assertEquals(true, evaluate("bool", "is", true))
        assertEquals(true, evaluate("bool", "is", false, "negate" to true))

        // The departure time is later than the given ISO time, so after is true and before is
        // false.
        assertEquals(true, evaluate("datetime", "after", "2025-06-01T00:00:00"))
        assertEquals(false, evaluate("datetime", "before", "2025-06-01T00:00:00"))

        // city exists, so exists is true and the negated form is false.
        assertEquals(false, evaluate("string", "exists", null, "negate" to true))
        // An attribute missing from the event (airline) evaluates to false.
        assertEquals(false, FilterEvaluator(JSONObject().put("data_type", "string").put("operator", "is").put("name", "airline").put("value", "x"), event).evaluate())
    }
}
