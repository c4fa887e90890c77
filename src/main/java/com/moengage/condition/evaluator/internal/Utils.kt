/*
 * Shared helpers: one decodes a JsonElement into a type with a lenient Json configuration, and one
 * prepares a string for case-insensitive comparison.
 */
package com.moengage.condition.evaluator.internal

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * Used to decode json element to class instance
 */
@OptIn(ExperimentalSerializationApi::class)
internal fun <T> decodeJsonElement(serializer: DeserializationStrategy<T>, value: JsonElement): T {
    @Suppress("JSON_FORMAT_REDUNDANT")
    return Json {
        isLenient = true
        encodeDefaults = false
    }.decodeFromJsonElement(serializer, value)
}

/**
 * Returns the string unchanged when case matters and lowercased otherwise, so both sides of a
 * comparison must go through it.
 */
internal fun String.getCaseSensitiveValue(isCaseSensitive: Boolean) =
    if (isCaseSensitive) {
        this
    } else {
        lowercase()
    }
