/*
 * Gson target for the room deletion reply, carrying the room object returned under the room field.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.RoomResponse
import com.sendbird.calls.internal.model.room.RoomObject
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

internal class DeleteRoomResponse(
    @SerializedName("room")
    val room: RoomObject
) : RoomResponse()
