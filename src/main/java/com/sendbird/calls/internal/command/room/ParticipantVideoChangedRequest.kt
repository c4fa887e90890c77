/*
 * Builds the authenticated PUT that turns a participant's video on or off in a room. The roomId
 * and participantId go into the URL path, the flag is sent as a JSON body, and the reply is parsed
 * into ParticipantVideoChangedResponse.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.CommandFactory
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.internal.command.RoomRequest
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class ParticipantVideoChangedRequest(
    roomId: String,
    participantId: String,
    val on: Boolean
) : RoomRequest(), Respondable<ParticipantVideoChangedResponse> {
    override val url: String = "/v1/rooms/$roomId/participants/$participantId/video"
    override val method: ApiRequest.HttpRequestMethod = ApiRequest.HttpRequestMethod.PUT
    override val isSessionTokenRequired: Boolean = true

    /**
     * Built from on each time it is read; for example, on = true serializes to {"on":true}.
     */
    override val payload: String
        get() {
            val payloadObject = JsonObject().apply {
                addProperty("on", on)
            }
            return CommandFactory.gson.toJson(payloadObject)
        }

    override val responseClass: Class<*>? = ParticipantVideoChangedResponse::class.java
}
