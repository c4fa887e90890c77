/*
 * Gson model for an endpoint update reply: "endpoint_id" maps to endpointId and "sdp" maps to
 * answerSdp.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.RoomResponse
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

internal class UpdateEndpointResponse(
    @SerializedName("endpoint_id")
    internal val endpointId: String,
    @SerializedName("sdp")
    internal val answerSdp: String
) : RoomResponse()
