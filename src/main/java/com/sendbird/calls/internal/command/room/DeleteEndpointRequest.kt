/*
 * Describes the DELETE that removes one endpoint of a participant in a room. The path is built
 * from all three ids, and the endpoint id is kept as a readable property.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.internal.command.RoomRequest
import com.sendbird.calls.internal.util.getEmptyJson

internal class DeleteEndpointRequest(
    roomId: String,
    participantId: String,
    internal val endpointId: String
) : RoomRequest(), Respondable<DeleteEndpointResponse> {
    override val url: String = "/v1/rooms/$roomId/participants/$participantId/endpoints/$endpointId"
    override val method: ApiRequest.HttpRequestMethod = ApiRequest.HttpRequestMethod.DELETE
    override val isSessionTokenRequired: Boolean = true
    /**
     * No body fields are needed, so the payload comes from getEmptyJson.
     */
    override val payload: String = getEmptyJson()
    override val responseClass: Class<*> = DeleteEndpointResponse::class.java
}
