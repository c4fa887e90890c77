/*
 * Enumerates device attribute types; DATE_TIME is written and read as the string "datetime".
 */
package com.moengage.core.internal.model.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal enum class DeviceAttributeType {

    @SerialName("datetime")
    DATE_TIME;
}
