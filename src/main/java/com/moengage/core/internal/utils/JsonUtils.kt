/*
 * Provides shared JSON settings, converts loose values to and from kotlinx JSON trees, reads typed
 * values out of them, and wraps serializer calls. convertToJsonElement turns a raw value into a
 * JsonElement, getValueFromJson and to read typed values back out, and toPrimitive, toPrimitiveMap
 * and toPrimitiveList recurse into each other to turn a tree into plain Kotlin maps, lists and
 * scalars. The encode and decode wrappers default to defaultJsonSerializer unless a caller passes
 * another Json.
 */
package com.moengage.core.internal.utils

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.float
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull

/**
 * Unknown keys in input are skipped, and properties still at their default value are left out of
 * the output.
 */
internal val defaultJsonSerializer = Json {
    ignoreUnknownKeys = true
    encodeDefaults = false
}

internal val payloadParserJsonSerializer = Json {
    ignoreUnknownKeys = true
    encodeDefaults = false
    // With coerceInputValues, a null for a non-null property that has a default, or an unknown
    // enum value, decodes to the default instead of failing.
    coerceInputValues = true
}

internal val defaultPayloadParserJsonSerializer = Json {
    ignoreUnknownKeys = true
    encodeDefaults = false
    coerceInputValues = true
}

/**
 * Never throws: any failure, such as a string like "{a}" that looks like an object but does not
 * parse, falls back to a string primitive of value.toString().
 */
internal fun convertToJsonElement(value: Any): JsonElement {
    return try {
        when (value) {
            is String -> {
                // Only strings wrapped in matching braces or brackets are parsed, so "{bad" stays
                // a plain string primitive.
                if (value.startsWith("{") && value.endsWith("}")) {
                    // JSON Object
                    return Json.parseToJsonElement(value)
                } else if (value.startsWith("[") && value.endsWith("]")) {
                    // JSON Array
                    return Json.parseToJsonElement(value)
                }
                // Reached only for strings that were not parsed as an object or array.
                JsonPrimitive(value)
            }

            is Number -> JsonPrimitive(value)
            is Boolean -> JsonPrimitive(value)
            else -> JsonPrimitive(value.toString())
        }
    } catch (e: Throwable) {
        JsonPrimitive(value.toString())
    }
}

/**
 * Throws IllegalArgumentException when the key is absent but returns null for an explicit JSON
 * null, so callers can tell the two apart; a value of the wrong kind, such as "abc" read as Int,
 * throws from the accessor.
 */
internal inline fun <reified T> JsonObject.getValueFromJson(key: String): T? {
    require(containsKey(key)) { "Key '$key' is missing in JsonObject." }

    val element: JsonElement? = get(key)
    // Handle JsonNull case
    if (element == null || element is JsonNull) return null

    return when (T::class) {
        Int::class -> element.jsonPrimitive.int as T
        Long::class -> element.jsonPrimitive.long as T
        Double::class -> element.jsonPrimitive.double as T
        Float::class -> element.jsonPrimitive.float as T
        Boolean::class -> element.jsonPrimitive.boolean as T
        // Uses content, so the number 5 is returned as the string "5".
        String::class -> element.jsonPrimitive.content as T
        JsonObject::class -> element.jsonObject as T
        JsonArray::class -> element.jsonArray as T
        else -> throw UnsupportedOperationException("Unsupported type requested: ${T::class}")
    }
}

/**
 * Same conversions as getValueFromJson but with no null handling, so a JsonNull reaches the
 * primitive accessors.
 */
internal inline fun <reified T> JsonElement.to(): T? {
    return when (T::class) {
        Int::class -> jsonPrimitive.int as T
        Long::class -> jsonPrimitive.long as T
        Double::class -> jsonPrimitive.double as T
        Float::class -> jsonPrimitive.float as T
        Boolean::class -> jsonPrimitive.boolean as T
        String::class -> jsonPrimitive.content as T
        JsonObject::class -> jsonObject as T
        JsonArray::class -> jsonArray as T
        else -> throw UnsupportedOperationException("Unsupported type requested: ${T::class}")
    }
}

internal fun JsonElement.toPrimitive(): Any? {
    return when (this) {
        is JsonObject -> this.toPrimitiveMap()
        is JsonArray -> this.toPrimitiveList()
        is JsonNull -> null
        is JsonPrimitive -> {
            // Order decides the type: booleanOrNull reads the content text, so the string "true"
            // also becomes a Boolean; 5 gives Int, 3000000000 overflows Int and gives Long, 1.5
            // gives Double, anything else gives its content string.
            when {
                this.booleanOrNull != null -> this.boolean
                this.intOrNull != null -> this.int
                this.longOrNull != null -> this.long
                this.doubleOrNull != null -> this.double
                else -> this.content
            }
        }
    }
}

internal fun JsonObject.toPrimitiveMap(): Map<String, Any?> {
    // buildMap keeps the object's key order.
    return buildMap<String, Any?> {
        for ((key, value) in this@toPrimitiveMap.entries) {
            put(key, value.toPrimitive())
        }
    }
}

internal fun JsonArray.toPrimitiveList(): List<Any?> {
    // JsonNull is a JsonPrimitive, so it goes through toPrimitive and becomes null.
    return this.map { element ->
        when (element) {
            is JsonObject -> element.toPrimitiveMap()
            is JsonArray -> element.toPrimitiveList()
            is JsonPrimitive -> element.toPrimitive()
        }
    }
}

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal inline fun <reified T : Any> decodeFromString(
    value: String,
    json: Json = defaultJsonSerializer
): T {
    return json.decodeFromString(value)
}

@OptIn(ExperimentalSerializationApi::class)
internal inline fun <reified T : Any> decodeFromString(
    deserializer: DeserializationStrategy<T>,
    value: String,
    json: Json = defaultJsonSerializer
): T {
    return json.decodeFromString(deserializer, value)
}

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal inline fun <reified T : Any> encodeToString(
    value: T,
    json: Json = defaultJsonSerializer
): String {
    return json.encodeToString(value)
}

@OptIn(ExperimentalSerializationApi::class)
internal inline fun <reified T : Any> encodeToString(
    serializer: SerializationStrategy<T>,
    value: T,
    json: Json = defaultJsonSerializer
): String {
    return json.encodeToString(serializer, value)
}

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal inline fun <reified T : Any> encodeToJsonObject(
    value: T,
    json: Json = defaultJsonSerializer
): JsonObject {
    // The cast throws ClassCastException when the value does not encode to a JSON object, for
    // example a String or a List.
    return json.encodeToJsonElement(value) as JsonObject
}

@OptIn(ExperimentalSerializationApi::class)
internal inline fun <reified T : Any> encodeToJsonObject(
    serializer: SerializationStrategy<T>,
    value: T,
    json: Json = defaultJsonSerializer
): JsonObject {
    return json.encodeToJsonElement(serializer, value) as JsonObject
}

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal inline fun <reified T : Any> decodeFromJsonObject(
    jsonObject: JsonObject,
    json: Json = defaultJsonSerializer
): T {
    // Decodes with the reified type's serializer, so unknown keys are skipped under the default
    // settings.
    return json.decodeFromJsonElement<T>(jsonObject)
}
