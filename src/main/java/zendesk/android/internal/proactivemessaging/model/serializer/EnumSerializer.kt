/*
 * Converts enum constants to and from JSON strings. Decoding matches a string against constant
 * names without regard to case, and encoding writes the lowercased name. Decoding needs a JSON
 * decoder and a string value; anything else is logged and thrown.
 */
package zendesk.android.internal.proactivemessaging.model.serializer

import android.util.Log
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

internal class EnumSerializer<T : Enum<T>>(
    private val enumType: Array<T>,
    private val unknownValue: T
) : KSerializer<T> {
    /**
     * Described as a string primitive named after the array's class, which matches the string that
     * serialize writes.
     */
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor(enumType.javaClass.name, PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): T {
        // Only a JSON decoder exposes the raw element, which is needed to tell a string from a
        // number, null or object.
        val jsonDecoder = decoder as? JsonDecoder ?: run {
            Log.e("EnumSerializer", "Expected JsonDecoder")
            throw SerializationException("Expected JsonDecoder")
        }
        val jsonElement: JsonElement = jsonDecoder.decodeJsonElement()
        // Strings that match no enum constant fall back to unknownValue
        return if (jsonElement is JsonPrimitive && jsonElement.isString) {
            val value = jsonElement.content
            // For example, "OPEN" and "open" both match a constant named OPEN, while an unmatched
            // string returns unknownValue instead of failing.
            enumType.find { it.name.equals(value, ignoreCase = true) } ?: unknownValue
        } else {
            // Numbers, booleans, null, arrays and objects are rejected here, not mapped to
            // unknownValue.
            Log.e("EnumSerializer", "Failed to deserialize JSON string")
            throw SerializationException("Failed to deserialize JSON string")
        }
    }

    override fun serialize(encoder: Encoder, value: T) {
        encoder.encodeString(value.name.lowercase()) // Ensures lowercase serialization
    }

    companion object
}
