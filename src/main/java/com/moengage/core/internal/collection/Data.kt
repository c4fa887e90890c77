/*
 * Gives read-only typed access to a map built through DataBuilder. Each getter casts safely and
 * returns null, or the given default, when the key is missing or holds another type.
 */
package com.moengage.core.internal.collection

import kotlinx.serialization.json.JsonObject

/**
 * Read-only key/value data handed to observers.
 */
class Data internal constructor(private val values: Map<String, Any>) {
    fun getString(key: String): String? = values[key] as? String

    /**
     * Any Number is accepted and truncated, so 3.9 gives 3.
     */
    fun getLong(key: String, defaultValue: Long): Long = (values[key] as? Number)?.toLong() ?: defaultValue

    fun getBoolean(key: String): Boolean? = values[key] as? Boolean

    fun getJsonObject(key: String, defaultValue: JsonObject): JsonObject = values[key] as? JsonObject ?: defaultValue

    /**
     * Only Map is checked; K and V are not, so a wrong element type fails later where it is used.
     */
    @Suppress("UNCHECKED_CAST")
    fun <K, V> getMap(key: String): Map<K, V>? = values[key] as? Map<K, V>

    fun getObject(key: String): Any? = values[key]

    override fun toString(): String = values.toString()
}

class DataBuilder internal constructor() {
    /**
     * Insertion order is kept, which toString shows; a repeated key replaces its value.
     */
    internal val values = LinkedHashMap<String, Any>()

    fun put(key: String, value: Any) {
        values[key] = value
    }
}

fun buildDataMap(block: DataBuilder.() -> Unit): Data = Data(DataBuilder().apply(block).values)

fun emptyDataMap(): Data = Data(emptyMap())
