/*
 * Describes the DELETE that removes a participant from a room, addressed by the room and
 * participant ids in the path and parsed as ExitRoomResponse.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.internal.command.RoomRequest
import com.sendbird.calls.internal.util.getEmptyJson

internal class ExitRoomRequest(
    roomId: String,
    participantId: String
) : RoomRequest(), Respondable<ExitRoomResponse> {
    override val url: String = "/v1/rooms/$roomId/participants/$participantId"
    override val method: ApiRequest.HttpRequestMethod = ApiRequest.HttpRequestMethod.DELETE
    override val isSessionTokenRequired: Boolean = true
    /**
     * The body has no fields, so getEmptyJson supplies it.
     */
    override val payload: String = getEmptyJson()
    override val responseClass: Class<*> = ExitRoomResponse::class.java
}
