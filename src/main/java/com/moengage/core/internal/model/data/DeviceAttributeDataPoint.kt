package com.moengage.core.internal.model.data

import com.moengage.core.internal.model.DataTypes
import com.moengage.core.internal.serializers.AnySerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Wire form uses keys name, value, type and gmt_ts; only attributeDataType stays local, so a
 * decoded copy never equals the original unless it was STRING.
 */
@Serializable
internal data class DeviceAttributeDataPoint(
    @SerialName("name") val attributeName: String,

    @SerialName("value")
    //  Any type is not serializable by simply specifying serializer() on name
    @Serializable(with = AnySerializer::class)
    val attributeValue: Any,

    @SerialName("type")
    //  Optional so has default null value
    val attributeType: DeviceAttributeType? = null,

    //  Not serialized; falls back to STRING after decoding
    @Transient
    val attributeDataType: DataTypes = DataTypes.STRING,

    @SerialName("gmt_ts") val trackedTime: Long
)
