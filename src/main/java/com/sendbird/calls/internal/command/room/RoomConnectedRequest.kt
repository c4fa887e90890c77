/*
 * Builds the authenticated POST to an endpoint's connected path, with room, participant and
 * endpoint ids placed in the URL. Unlike RoomAttachRequest, it does not keep the ids as
 * properties, and its body is the emptyJson constant.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.internal.command.RoomRequest
import com.sendbird.calls.internal.util.emptyJson

internal class RoomConnectedRequest(
    roomId: String,
    participantId: String,
    endpointId: String
) : RoomRequest(), Respondable<RoomConnectedResponse> {
    override val url: String = "/v1/rooms/$roomId/participants/$participantId/endpoints/$endpointId/connected"
    override val method: ApiRequest.HttpRequestMethod = ApiRequest.HttpRequestMethod.POST
    override val isSessionTokenRequired: Boolean = true
    override val payload: String = emptyJson
    override val responseClass: Class<*>? = RoomConnectedResponse::class.java
}
