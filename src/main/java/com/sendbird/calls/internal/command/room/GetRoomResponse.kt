/*
 * Gson target for the room lookup reply, with the fetched room read from the room field.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.RoomResponse
import com.sendbird.calls.internal.model.room.RoomObject
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

internal class GetRoomResponse(
    @SerializedName("room")
    val room: RoomObject
) : RoomResponse()
