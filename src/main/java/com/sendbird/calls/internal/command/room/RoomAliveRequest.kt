/*
 * Builds the authenticated POST to a participant's alive path in a room, with roomId and
 * participantId placed in the URL. It sends the emptyJson constant as its body and names
 * RoomAliveResponse as the class the reply is parsed into.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.internal.command.RoomRequest
import com.sendbird.calls.internal.util.emptyJson

internal class RoomAliveRequest(
    roomId: String,
    participantId: String
) : RoomRequest(), Respondable<RoomAliveResponse> {
    override val url: String = "/v1/rooms/$roomId/participants/$participantId/alive"
    override val method: ApiRequest.HttpRequestMethod = ApiRequest.HttpRequestMethod.POST
    override val isSessionTokenRequired: Boolean = true
    override val payload: String = emptyJson
    override val responseClass: Class<*>? = RoomAliveResponse::class.java
}
