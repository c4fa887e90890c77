/*
 * Describes the PUT that sets a participant's audio on/off state at that participant's audio
 * endpoint in the room, parsed as ParticipantAudioChangedResponse.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.CommandFactory
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.internal.command.RoomRequest
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class ParticipantAudioChangedRequest(
    roomId: String,
    participantId: String,
    val on: Boolean
) : RoomRequest(), Respondable<ParticipantAudioChangedResponse> {
    override val url: String = "/v1/rooms/$roomId/participants/$participantId/audio"
    override val method: ApiRequest.HttpRequestMethod = ApiRequest.HttpRequestMethod.PUT
    override val isSessionTokenRequired: Boolean = true
    override val responseClass: Class<*> = ParticipantAudioChangedResponse::class.java

    /**
     * The payload is rebuilt from on at each read, so true gives {"on":true} and false gives
     * {"on":false}.
     */
    override val payload: String
        get() = CommandFactory.gson.toJson(JsonObject().apply {
            addProperty("on", on)
        })
}
