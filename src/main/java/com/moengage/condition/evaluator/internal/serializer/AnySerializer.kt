/*
 * Writes loosely typed values (String, Int, Long, Double, Boolean, and nested lists and maps)
 * through a kotlinx.serialization encoder. It recurses with a fresh instance for each element.
 * Decoding returns null without reading any input, and null or any other type is written as null.
 */
package com.moengage.condition.evaluator.internal.serializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal class AnySerializer : KSerializer<Any?> {
    override fun deserialize(decoder: Decoder): Any? {
        //Ignoring
        return null
    }

    override val descriptor: SerialDescriptor
        get() = buildClassSerialDescriptor("AnySerializer")

    override fun serialize(encoder: Encoder, value: Any?) {
        // A Float, Short or other unlisted type falls to the else branch and is written as null,
        // not as a number.
        when (value) {
            is String -> encoder.encodeString(value)
            is Int -> encoder.encodeInt(value)
            is Long -> encoder.encodeLong(value)
            is Double -> encoder.encodeDouble(value)
            is Boolean -> encoder.encodeBoolean(value)
            is List<*> -> {
                // Elements use this same class, so nested lists and maps recurse to any depth.
                val serializer = ListSerializer(AnySerializer())
                val list = value.map { it }
                encoder.encodeSerializableValue(serializer, list)
            }

            is Map<*, *> -> {
                val serializer = MapSerializer(String.serializer(), AnySerializer())
                // Map keys must be Strings; a non-String key makes this cast throw
                // ClassCastException.
                val map = value.entries.associate { (it.key as String) to it.value }
                encoder.encodeSerializableValue(serializer, map)
            }

            else -> encoder.encodeNull()
        }
    }
}
