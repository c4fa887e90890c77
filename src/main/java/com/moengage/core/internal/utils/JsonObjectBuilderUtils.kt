@file:JvmName("JsonObjectBuilderKt")

package com.moengage.core.internal.utils

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray

/**
 * Creates a new [JsonObject] with the key-value pairs added to the object.
 */
internal fun buildJson(builderAction: JsonObjectBuilder.() -> Unit): JsonObject {
    val builder = JsonObjectBuilder()
    // The action runs before build, so every put it makes lands in the returned object.
    builder.builderAction()
    return builder.build()
}

/**
 * Returns a new, empty and immutable [JsonObject]
 */
internal fun emptyJsonObject(): JsonObject {
    // Each call uses a new builder, so the returned objects share no state.
    return JsonObjectBuilder().build()
}

/**
 * Returns a new, empty and immutable [JsonArray]
 */
internal fun emptyJsonArray(): JsonArray {
    return buildJsonArray { }
}
