/*
 * Holds the data of a room push event reporting that a participant disconnected, with the reason.
 */
package com.sendbird.calls.internal.command.room.event

import com.sendbird.calls.internal.command.RoomPushCommand
import com.sendbird.calls.internal.model.room.ParticipantObject
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

/**
 * The reason is kept as the plain string sent under the JSON key reason.
 */
internal class ParticipantDisconnectedPushCommand(
    @SerializedName("participant")
    val participant: ParticipantObject,
    @SerializedName("reason")
    val reason: String
) : RoomPushCommand()
