/*
 * Sealed base for local and remote room participants. It holds the state built from a
 * ParticipantObject. init copies every field. update later refreshes only the changing ones, so
 * participantId, enteredAt and clientId keep their first values. participantAction links the
 * participant to the room's media operations, and subclasses route video view changes through it.
 */
package com.sendbird.calls

import com.sendbird.calls.internal.model.room.ParticipantObject
import com.sendbird.calls.internal.room.ParticipantAction
import java.io.Serializable

sealed class Participant constructor(participantObject: ParticipantObject) : Serializable {
    abstract var videoView: SendBirdVideoView?

    val participantId: String
    internal var participantAction: ParticipantAction? = null
        set(value) {
            // Before the replacement, the old action is sent the current view once more, with the
            // local flag chosen by the runtime type.
            field?.setVideoView(participantId, this is LocalParticipant, videoView)
            field = value
        }

    var isAudioEnabled: Boolean
        internal set

    var isVideoEnabled: Boolean
        internal set

    var updatedAt: Long
        internal set
    val enteredAt: Long
    var exitedAt: Long? = null
        internal set
    var duration: Long? = null
        internal set
    var state: ParticipantState
        internal set
    var user: User
        internal set

    internal val clientId: String

    init {
        this.participantId = participantObject.participantId
        this.enteredAt = participantObject.enteredAt
        this.updatedAt = participantObject.updatedAt
        this.exitedAt = participantObject.exitedAt
        this.duration = participantObject.duration
        this.state = participantObject.state
        this.user = participantObject.user
        this.isAudioEnabled = participantObject.isAudioOn
        this.isVideoEnabled = participantObject.isVideoOn
        this.clientId = participantObject.clientId
    }

    /**
     * Audio and video flags are overwritten from the server object, replacing any value set
     * locally by mute or video calls.
     */
    internal fun update(participantObject: ParticipantObject) {
        this.updatedAt = participantObject.updatedAt
        this.exitedAt = participantObject.exitedAt
        this.duration = participantObject.duration
        this.state = participantObject.state
        this.user = participantObject.user
        this.isVideoEnabled = participantObject.isVideoOn
        this.isAudioEnabled = participantObject.isAudioOn
    }
}
