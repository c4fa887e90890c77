/*
 * Gson target for the endpoint creation reply, mapping endpoint_id to endpointId and the sdp field
 * to answerSdp.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.RoomResponse
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

internal class CreateEndpointResponse(
    @SerializedName("endpoint_id")
    internal val endpointId: String,
    @SerializedName("sdp")
    internal val answerSdp: String
) : RoomResponse()
