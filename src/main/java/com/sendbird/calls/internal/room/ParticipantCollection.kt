/*
 * Holds the room's remote participants, matched by participantId, and an optional local
 * participant. Every method here is @Synchronized on the collection, so inserts, removals, updates
 * and snapshots from different threads do not interleave. The list is first filled from the
 * constructor's objects, and later ParticipantObject values are matched to it by id.
 */
package com.sendbird.calls.internal.room

import com.sendbird.calls.LocalParticipant
import com.sendbird.calls.Participant
import com.sendbird.calls.RemoteParticipant
import com.sendbird.calls.internal.model.room.ParticipantObject
import com.sendbird.calls.internal.util.Logger
import com.sendbird.calls.internal.util.removeIfExists

internal class ParticipantCollection(participantObjects: List<ParticipantObject>) {
    /**
     * This list is exposed directly, so code outside this class that changes it does not take the
     * lock these methods use.
     */
    internal val remoteParticipants: MutableList<RemoteParticipant> = mutableListOf()
    internal var localParticipant: LocalParticipant? = null

    @Synchronized
    internal fun clearAll() {
        localParticipant = null
        remoteParticipants.clear()
    }

    @Synchronized
    internal fun clearAttachedTo() {
        remoteParticipants.forEach { participant ->
            participant.clearAttachedTo()
        }
    }

    /**
     * Synchronized like the other accessors, so it reads remoteParticipants under the lock.
     * The local participant, if set, is appended last.
     */
    @Synchronized
    internal fun getParticipants(): List<Participant> {
        // filterIsInstance builds a new list, so the caller gets a snapshot that later inserts or
        // removals do not change.
        val participants = remoteParticipants.filterIsInstance<Participant>().toMutableList()
        localParticipant?.let { participants.add(it) }
        return participants
    }

    @Synchronized
    internal fun getRemoteParticipant(participantId: String): RemoteParticipant? {
        return remoteParticipants.find { it.participantId == participantId }
    }

    @Synchronized
    internal fun insertRemoteParticipant(participantObject: ParticipantObject): RemoteParticipant? {
        Logger.v("[ParticipantCollection] insertRemoteParticipant(participant: $participantObject)")
        // An id that is already present gives null. For example, inserting id "a" twice returns
        // the new participant the first time and null the second time.
        if (remoteParticipants.any { it.participantId == participantObject.participantId }) return null
        return participantObject.toRemoteParticipant().also {
            remoteParticipants.add(it)
        }
    }

    @Synchronized
    internal fun removeRemoteParticipant(participant: RemoteParticipant): RemoteParticipant? {
        Logger.v("[ParticipantCollection] removeRemoteParticipant(participant: $participant)")
        return remoteParticipants.removeIfExists { it.participantId == participant.participantId }
    }

    @Synchronized
    internal fun removeRemoteParticipant(participantObject: ParticipantObject): RemoteParticipant? {
        Logger.v("[ParticipantCollection] removeRemoteParticipant(participant: $participantObject)")
        // The removed participant is updated from the object before it is returned, so it carries
        // the latest data. The result is null when no id matches.
        return remoteParticipants.removeIfExists { it.participantId == participantObject.participantId }?.also {
            it.update(participantObject)
        }
    }

    @Synchronized
    internal fun updateRemoteParticipant(participantObject: ParticipantObject): RemoteParticipant? {
        Logger.v("[ParticipantCollection] updateRemoteParticipant(participant: $participantObject)")
        // Only ids that are already present are updated; an unknown id returns null and is not
        // added.
        return remoteParticipants.find { it.participantId == participantObject.participantId }?.also {
            it.update(participantObject)
        }
    }

    /**
     * This runs after the property initializers above, so remoteParticipants already exists.
     * Unlike insertRemoteParticipant, it adds every object without checking for duplicate ids.
     */
    init {
        participantObjects.forEach { participantObject ->
            remoteParticipants.add(RemoteParticipant.createRemoteParticipant(participantObject))
        }
    }
}
