/*
 * Request model that copies a BaseRequest through its constructor and adds the headers and click
 * payload to send.
 */
package com.moengage.campaigns.core.internal.model.ulink

import com.moengage.core.internal.model.network.BaseRequest

internal class UniversalLinkClickTrackRequestData(
    baseRequest: BaseRequest,
    val headers: Map<String, String>,
    val payload: UniversalClickTrackPayload
) : BaseRequest(baseRequest)
