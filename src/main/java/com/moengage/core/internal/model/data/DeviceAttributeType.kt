package com.moengage.core.internal.model.data

import ue.SerialName
import ue.Serializable

@Serializable
internal enum class DeviceAttributeType {

    /**
     * Serialized as "datetime", so renaming the constant leaves the wire value unchanged.
     */
    @SerialName("datetime")
    DATE_TIME;
}
