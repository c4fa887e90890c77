/*
 * Describes the DELETE of a whole room by id, parsed as DeleteRoomResponse. Unlike the other room
 * requests here, it implements ApiRequest directly instead of extending RoomRequest.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.Respondable

internal class DeleteRoomRequest(
    val roomId: String
) : ApiRequest, Respondable<DeleteRoomResponse> {
    override val url: String = "/v1/rooms/$roomId"
    override val method: ApiRequest.HttpRequestMethod = ApiRequest.HttpRequestMethod.DELETE
    override val isSessionTokenRequired: Boolean = true
    /**
     * The body is a literal empty JSON object rather than the result of getEmptyJson.
     */
    override val payload: String = "{}"
    override val responseClass: Class<DeleteRoomResponse> = DeleteRoomResponse::class.java
}
