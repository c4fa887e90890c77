/*
 * Describes the POST that joins a room as a participant, sending the starting audio and video
 * on/off flags; the reply is parsed as EnterRoomResponse.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.CommandFactory
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.internal.command.RoomRequest
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class EnterRoomRequest(
    roomId: String,
    internal val isAudioOn: Boolean,
    internal val isVideoOn: Boolean
) : RoomRequest(), Respondable<EnterRoomResponse> {
    override val url: String = "/v1/rooms/$roomId/participants"
    override val method: ApiRequest.HttpRequestMethod = ApiRequest.HttpRequestMethod.POST
    override val isSessionTokenRequired: Boolean = true
    override val responseClass: Class<*> = EnterRoomResponse::class.java

    /**
     * The payload is built on each read; for example, isAudioOn true and isVideoOn false give
     * {"is_audio_on":true,"is_video_on":false}.
     */
    override val payload: String
        get() = CommandFactory.gson.toJson(JsonObject().apply {
            addProperty("is_audio_on", isAudioOn)
            addProperty("is_video_on", isVideoOn)
        })
}
