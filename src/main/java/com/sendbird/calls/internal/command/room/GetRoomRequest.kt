/*
 * Describes the GET that fetches one room by id with a session token, parsed as GetRoomResponse;
 * the room id appears only in the URL.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.internal.command.RoomRequest
import com.sendbird.calls.internal.util.getEmptyJson

internal class GetRoomRequest(
    roomId: String
) : RoomRequest(), Respondable<GetRoomResponse> {
    override val url: String = "/v1/rooms/$roomId"
    override val method: ApiRequest.HttpRequestMethod = ApiRequest.HttpRequestMethod.GET
    override val isSessionTokenRequired: Boolean = true
    /**
     * The payload comes from getEmptyJson, since this GET has no fields to send.
     */
    override val payload: String = getEmptyJson()
    override val responseClass: Class<*> = GetRoomResponse::class.java
}
