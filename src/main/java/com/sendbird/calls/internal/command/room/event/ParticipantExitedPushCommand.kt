/*
 * Holds the data of a room push event reporting that a participant exited.
 */
package com.sendbird.calls.internal.command.room.event

import com.sendbird.calls.internal.command.RoomPushCommand
import com.sendbird.calls.internal.model.room.ParticipantObject
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

/**
 * Its one field is read from the JSON key participant.
 */
internal class ParticipantExitedPushCommand(
    @SerializedName("participant")
    val participant: ParticipantObject
) : RoomPushCommand()
