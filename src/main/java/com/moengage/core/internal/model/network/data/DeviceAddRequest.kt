/*
 * Bundles a device-data payload and request id with the common request fields taken from an
 * existing base request.
 */
package com.moengage.core.internal.model.network.data

import com.moengage.core.internal.model.network.BaseRequest

internal class DeviceAddRequest(baseRequest: BaseRequest,val requestId: String, val payload: DeviceDataPayload) :
    BaseRequest(baseRequest)
