/*
 * Serializable device-level frequency record; when the JSON keys last_updated or frequency_data
 * are absent, they decode to -1 and an empty two-level string-keyed map.
 */
package com.moengage.inapp.internal.model.frequencycapping

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class DeviceLevelFrequencyData(
    @SerialName("last_updated")
    val lastUpdateTime: Long = -1,
    @SerialName("frequency_data")
    val deviceFrequency: Map<String, Map<String, FrequencyData>> = mapOf()
)
