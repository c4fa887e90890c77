package com.moengage.core.internal.model.network.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The tracking preferences of the device.
 *
 * @property isDataTrackingOptedIn If true, user has opted in for data tracking.
 */
@Serializable
internal data class DeviceTrackingPreference(
    @SerialName("e_t_p")
    internal val isDataTrackingOptedIn: Boolean,
)
