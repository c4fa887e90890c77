package com.moengage.core.internal.model.network.data

import com.moengage.core.internal.model.IntegrationMeta
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The metadata sent along with a batch of data.
 *
 * @property batchId ID of the batch of data.
 * @property requestTime The time of the request.
 * @property deviceTrackingPreferences The device tracking preferences of the device.
 * @property integrations The integration meta.
 */
@Serializable
internal data class DeviceMeta(
    @SerialName("bid")
    internal val batchId: String,
    @SerialName("request_time")
    internal val requestTime: String,
    @SerialName("dev_pref")
    internal val deviceTrackingPreferences: DeviceTrackingPreference,
    @SerialName("integrations")
    internal val integrations: List<IntegrationMeta>?,
)
