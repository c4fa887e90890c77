/*
 * Pairs a frequency capping user activity payload with the device type, and passes an existing
 * BaseRequest to the BaseRequest constructor for the common network properties.
 */
package com.moengage.inapp.internal.model.network

import com.moengage.core.internal.model.DeviceType
import com.moengage.core.internal.model.network.BaseRequest

internal class FrequencyCappingUserActivityRequest(
    baseRequest: BaseRequest,
    val payload: FrequencyCappingUserActivityPayload,
    val deviceType: DeviceType
) : BaseRequest(baseRequest)
