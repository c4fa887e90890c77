package com.moengage.condition.evaluator.internal.evaluators

import com.moengage.condition.evaluator.internal.model.AttributeFilter
import kotlinx.serialization.json.JsonElement

/**
 * Evaluates one attribute filter against the tracked value of its attribute.
 */
internal interface Evaluator {
    /**
     * trackedEventAttributes is the tracked value of that one attribute, not the whole event.
     */
    fun evaluate(campaignAttributeFilter: AttributeFilter, trackedEventAttributes: JsonElement): Boolean
}
