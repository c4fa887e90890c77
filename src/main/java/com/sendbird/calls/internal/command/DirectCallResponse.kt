/*
 * Base for direct call replies received over HTTP or WebSocket; Gson fills request_id and
 * delivery_info from their JSON keys, and maps version by its field name.
 */
package com.sendbird.calls.internal.command

import com.sendbird.calls.internal.model.DeliveryInfo
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

internal abstract class DirectCallResponse(
    internal val command: String,
    internal val type: String
) : ApiResponse, WebSocketResponse {
    @SerializedName("request_id")
    override val requestId: String = ""
    @SerializedName("delivery_info")
    internal val deliveryInfo: DeliveryInfo? = null
    internal val version: Int = 1
}
