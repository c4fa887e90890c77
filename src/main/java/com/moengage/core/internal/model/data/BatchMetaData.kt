/*
 * Holds the metadata attached to a batch, serialized with kotlinx.serialization under the short
 * JSON keys that each SerialName gives.
 */
package com.moengage.core.internal.model.data

import com.moengage.core.internal.model.IntegrationMeta
import com.moengage.core.internal.model.network.data.DeviceTrackingPreference
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only bid, requestTime and batchNumber must be present when decoding; when the other keys are
 * absent, source falls back to an empty list and the rest fall back to null.
 */
@Serializable
internal data class BatchMetaData(
    @SerialName("bid") val bid: String,
    @SerialName("request_time") val requestTime: String,
    @SerialName("b_num") val batchNumber: Long,
    @SerialName("source") val source: List<BatchSource> = emptyList(),
    @SerialName("session") val session: BatchSession? = null,
    @SerialName("dev_pref") val devicePreferences: DeviceTrackingPreference? = null,
    @SerialName("integratedModules") val integratedModules: Map<String, String>? = null,
    @SerialName("integrations") val integrations: List<IntegrationMeta>? = null,
    @SerialName("featuresUsage") val featureUsage: Map<String, String>? = null
)
