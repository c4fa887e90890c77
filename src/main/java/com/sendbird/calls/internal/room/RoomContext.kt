/*
 * Holds the context, command sender, room id, local participant and participant collection that
 * room code such as ParticipantManager reads.
 */
package com.sendbird.calls.internal.room

import android.content.Context
import com.sendbird.calls.LocalParticipant
import com.sendbird.calls.internal.client.CommandSender

internal class RoomContext(
    val context: Context,
    val commandSender: CommandSender,
    val roomId: String,
    val localParticipant: LocalParticipant,
    val participantCollection: ParticipantCollection
)
