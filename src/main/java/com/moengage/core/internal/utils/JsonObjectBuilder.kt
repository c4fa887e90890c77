package com.moengage.core.internal.utils

import com.moengage.core.internal.serializers.toJsonElement
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import java.util.NoSuchElementException

internal class JsonObjectBuilder(
    content: Map<String, JsonElement> = mapOf()
) {

    /**
     * The given map is copied, so later puts never change the caller's map.
     */
    private val _contents = content.toMutableMap()

    /**
     * Adds the key-value pair to the current json object
     *
     * If the key already exists, the prior value is replaced with the new value.
     */
    private fun addContent(key: String, element: JsonElement) {
        // Blank keys such as "" or "  " are dropped without notice, and the put methods still
        // return this.
        if (key.isBlank()) return
        _contents[key] = element
    }

    fun build(): JsonObject {
        return JsonObject(_contents)
    }

    /**
     * Returns the value of the given key
     *
     * @param key The key to look for
     * @return The value of the key
     * @throws NoSuchElementException if the key is not present in the builder.
     */
    fun getValue(key: String): JsonElement {
        // A key stored with JsonNull returns JsonNull. Only an absent key throws.
        return _contents[key] ?: throw NoSuchElementException("Key '$key' not found in builder")
    }

    /**
     * @param key the key to look for.
     * @param defaultValue the value to return if the key does not exist.
     * @return the value for the given key or the default value.
     */
    fun optValue(key: String, defaultValue: JsonElement): JsonElement {
        // The default is used only for an absent key, not for a stored JsonNull.
        return _contents[key] ?: defaultValue
    }

    /**
     * Every put returns this for chaining, and the last put for a key replaces earlier values.
     */
    fun put(key: String, value: JsonElement): JsonObjectBuilder {
        addContent(key, value)
        return this
    }

    fun putBoolean(key: String, value: Boolean): JsonObjectBuilder {
        addContent(key, value.toJsonElement())
        return this
    }

    fun putDouble(key: String, value: Double): JsonObjectBuilder {
        addContent(key, value.toJsonElement())
        return this
    }

    fun putInt(key: String, value: Int): JsonObjectBuilder {
        addContent(key, value.toJsonElement())
        return this
    }

    fun putJsonArray(key: String, value: JsonArray): JsonObjectBuilder {
        addContent(key, value)
        return this
    }

    fun putJsonObject(key: String, value: JsonObject): JsonObjectBuilder {
        addContent(key, value)
        return this
    }

    fun putLong(key: String, value: Long): JsonObjectBuilder {
        addContent(key, value.toJsonElement())
        return this
    }

    fun putString(key: String, value: String): JsonObjectBuilder {
        addContent(key, value.toJsonElement())
        return this
    }
}
