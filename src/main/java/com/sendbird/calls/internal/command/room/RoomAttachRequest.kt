/*
 * Builds the authenticated POST that attaches one of the local participant's endpoints in a room
 * to the target named by attachTo. All four ids stay readable as internal properties; three of
 * them form the URL path, and attachTo is sent in the body.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.CommandFactory
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.internal.command.RoomRequest
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class RoomAttachRequest(
    internal val roomId: String,
    internal val myParticipantId: String,
    internal val endpointId: String,
    internal val attachTo: String
) : RoomRequest(), Respondable<RoomAttachResponse> {
    override val url: String = "/v1/rooms/$roomId/participants/$myParticipantId/endpoints/$endpointId/attach"
    override val method: ApiRequest.HttpRequestMethod = ApiRequest.HttpRequestMethod.POST
    override val isSessionTokenRequired: Boolean = true

    /**
     * Produces {"attach_to":attachTo}, serialized with the shared CommandFactory gson like the
     * other room request bodies.
     */
    override val payload: String
        get() {
            val payloadObject = JsonObject().apply {
                addProperty("attach_to", attachTo)
            }
            return CommandFactory.gson.toJson(payloadObject)
        }

    override val responseClass: Class<*>? = RoomAttachResponse::class.java
}
