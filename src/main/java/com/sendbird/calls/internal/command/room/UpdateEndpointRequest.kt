/*
 * Builds the authenticated PUT that sends an SDP for an existing endpoint of a participant in a
 * room. It expects an UpdateEndpointResponse, which carries the endpoint id and the answer SDP
 * back.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.CommandFactory
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.internal.command.RoomRequest
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class UpdateEndpointRequest(
    internal val roomId: String,
    internal val participantId: String,
    internal val endpointId: String,
    internal val sdp: String
) : RoomRequest(), Respondable<UpdateEndpointResponse> {
    override val url: String = "/v1/rooms/$roomId/participants/$participantId/endpoints/$endpointId"
    override val method: ApiRequest.HttpRequestMethod = ApiRequest.HttpRequestMethod.PUT
    override val isSessionTokenRequired: Boolean = true

    /**
     * The SDP text goes in as a single JSON string property, {"sdp":sdp}, and gson escapes its
     * line breaks and quotes.
     */
    override val payload: String
        get() {
            val payloadObject = JsonObject().apply {
                addProperty("sdp", sdp)
            }
            return CommandFactory.gson.toJson(payloadObject)
        }
    override val responseClass: Class<*>? = UpdateEndpointResponse::class.java
}
