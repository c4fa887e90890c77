/*
 * Matches a remote participant whose participant ID equals that of the stored updated participant,
 * for use as a predicate.
 */
package com.sendbird.calls.internal.room

import com.sendbird.calls.RemoteParticipant

internal class RoomImplUpdateClosure1x2x1(
    private val updatedParticipant: RemoteParticipant
) : (RemoteParticipant) -> Boolean {
    override fun invoke(it: RemoteParticipant): Boolean {
        return it.participantId == updatedParticipant.participantId
    }
}
