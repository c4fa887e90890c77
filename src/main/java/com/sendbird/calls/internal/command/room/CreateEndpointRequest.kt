/*
 * Describes the POST that creates an endpoint for a participant in a room. It sends the local SDP
 * together with the audio and video directions and expects CreateEndpointResponse, which carries
 * the endpoint id and the answer SDP. The constructor values are internal properties, so they can
 * be read back after the request is built.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.CommandFactory
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.internal.command.RoomRequest
import com.sendbird.calls.internal.pc.Direction
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class CreateEndpointRequest(
    internal val roomId: String,
    internal val participantId: String,
    internal val sdp: String,
    internal val audioDirection: Direction,
    internal val videoDirection: Direction
) : RoomRequest(), Respondable<CreateEndpointResponse> {
    override val url: String = "/v1/rooms/$roomId/participants/$participantId/endpoints"
    override val method: ApiRequest.HttpRequestMethod = ApiRequest.HttpRequestMethod.POST
    override val isSessionTokenRequired: Boolean = true
    override val responseClass: Class<*> = CreateEndpointResponse::class.java

    /**
     * The payload is serialized on every read, and each direction is sent in its asString form
     * under audio_attr and video_attr.
     */
    override val payload: String
        get() = CommandFactory.gson.toJson(JsonObject().apply {
            addProperty("sdp", sdp)
            addProperty("audio_attr", audioDirection.asString)
            addProperty("video_attr", videoDirection.asString)
        })
}
