/*
 * Converts Kotlin primitives to kotlinx JsonElement values and back. The extension functions wrap
 * single values, and AnySerializer lets an Any-typed property be written and read as a JSON
 * primitive, picking the Kotlin type on decode from the literal. It works only with the Json
 * format, because it casts to JsonEncoder and JsonDecoder.
 */
package com.moengage.core.internal.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

internal fun Boolean.toJsonElement(): JsonElement = JsonPrimitive(this)
internal fun Double.toJsonElement(): JsonElement = JsonPrimitive(this)
internal fun Int.toJsonElement(): JsonElement = JsonPrimitive(this)
internal fun Long.toJsonElement(): JsonElement = JsonPrimitive(this)
internal fun String.toJsonElement(): JsonElement = JsonPrimitive(this)

/**
 * A non-null primitive value (string, number or boolean) as JSON.
 */
internal object AnySerializer : KSerializer<Any> {
    // The descriptor declares STRING kind even though numbers and booleans are written unquoted.
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Any", PrimitiveKind.STRING)

    // Any value that is not a Number or Boolean is written as its toString text, so a Char 'x'
    // becomes "x".
    override fun serialize(encoder: Encoder, value: Any) {
        val element = when (value) {
            is Number -> JsonPrimitive(value)
            is Boolean -> JsonPrimitive(value)
            else -> JsonPrimitive(value.toString())
        }
        (encoder as JsonEncoder).encodeJsonElement(element)
    }

    override fun deserialize(decoder: Decoder): Any {
        val element = (decoder as JsonDecoder).decodeJsonElement() as? JsonPrimitive
            ?: throw SerializationException("Expected a primitive")
        // Quoted values stay strings. Unquoted literals are tried as boolean, then long, then
        // double: 42 gives Long 42 and 4.5 gives Double 4.5, so an Int comes back as a Long. A
        // JSON null falls through to its content, the text null.
        return if (element.isString) element.content
        else element.booleanOrNull ?: element.longOrNull ?: element.doubleOrNull ?: element.content
    }
}
