/*
 * Converts a string-keyed map with arbitrary values into a JsonObject, letting AnySerializer
 * encode each value.
 */
package com.moengage.condition.evaluator.internal

import com.moengage.condition.evaluator.internal.serializer.AnySerializer

import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * Converts a map to a JsonObject
 *
 * @return JsonObject
 */
internal fun Map<String, Any?>.toJsonObject(): JsonObject {
    // A map serializer encodes to a JSON object, so the jsonObject cast on the result succeeds.
    return Json.encodeToJsonElement(
        MapSerializer(String.serializer(), AnySerializer()),
        this
    ).jsonObject
}
