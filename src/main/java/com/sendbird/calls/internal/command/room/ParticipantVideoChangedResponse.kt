/*
 * Gson model for a room response; the JSON "me" field is read into localParticipant as a
 * ParticipantObject.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.RoomResponse
import com.sendbird.calls.internal.model.room.ParticipantObject
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

internal class ParticipantVideoChangedResponse(
    @SerializedName("me")
    val localParticipant: ParticipantObject
) : RoomResponse()
