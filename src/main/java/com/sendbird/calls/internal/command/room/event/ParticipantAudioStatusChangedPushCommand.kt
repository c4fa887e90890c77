/*
 * Holds the data of a room push event about a participant's audio status.
 */
package com.sendbird.calls.internal.command.room.event

import com.sendbird.calls.internal.command.RoomPushCommand
import com.sendbird.calls.internal.model.room.ParticipantObject
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

/**
 * Gson fills both fields from the JSON keys participant and on.
 */
internal class ParticipantAudioStatusChangedPushCommand(
    @SerializedName("participant")
    val participant: ParticipantObject,
    @SerializedName("on")
    val on: Boolean
) : RoomPushCommand()
