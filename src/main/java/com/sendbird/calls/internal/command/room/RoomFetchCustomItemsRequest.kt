/*
 * Builds the authenticated GET for a room's custom items, with callId as the room segment of the
 * URL. It carries no filters or body fields, and the reply is parsed into
 * RoomFetchCustomItemsResponse.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.internal.command.RoomRequest

internal class RoomFetchCustomItemsRequest(
    callId: String
) : RoomRequest(), Respondable<RoomFetchCustomItemsResponse> {
    override val url: String = "/v1/rooms/$callId/custom_items"
    override val method: ApiRequest.HttpRequestMethod = ApiRequest.HttpRequestMethod.GET
    override val isSessionTokenRequired: Boolean = true
    override val payload: String = ""
    override val responseClass: Class<*>? = RoomFetchCustomItemsResponse::class.java
}
