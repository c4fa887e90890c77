/*
 * Holds a room push event telling that the room was deleted.
 */
package com.sendbird.calls.internal.command.room.event

import com.sendbird.calls.internal.command.RoomPushCommand
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

/**
 * Both fields have defaults, so the class can be built with no arguments.
 */
internal class RoomDeletedPushCommand(
    @SerializedName("deleted_at")
    val deletedAt: Long = 0,
    @SerializedName("deleted_by")
    val deletedBy: String = ""
) : RoomPushCommand()
