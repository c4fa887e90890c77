/*
 * Gson model for one page of a room list. "rooms" maps to roomObjects and "next" maps to
 * nextToken, which default to an empty list and null.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.ApiResponse
import com.sendbird.calls.internal.model.room.RoomObject
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

internal class RoomListResponse(
    @SerializedName("rooms")
    internal val roomObjects: List<RoomObject> = emptyList(),
    @SerializedName("next")
    internal val nextToken: String? = null
) : ApiResponse
