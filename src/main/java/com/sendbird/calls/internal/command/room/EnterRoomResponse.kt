/*
 * Gson target for the room entry reply, holding the room and, from the me field, the participant
 * object stored as localParticipant.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.RoomResponse
import com.sendbird.calls.internal.model.room.ParticipantObject
import com.sendbird.calls.internal.model.room.RoomObject
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

internal class EnterRoomResponse(
    @SerializedName("room")
    val room: RoomObject,
    @SerializedName("me")
    val localParticipant: ParticipantObject
) : RoomResponse()
