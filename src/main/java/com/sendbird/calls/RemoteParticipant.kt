/*
 * Room participant for another user. Setting videoView forwards it to participantAction with the
 * local flag false. attachedTo holds a string tag that clearAttachedTo resets to its empty
 * default.
 */
package com.sendbird.calls

import com.sendbird.calls.internal.model.room.ParticipantObject
import com.sendbird.calls.internal.util.Logger

class RemoteParticipant private constructor(participantObject: ParticipantObject): Participant(participantObject) {
    internal fun clearAttachedTo() {
        this.attachedTo = ""
    }
    override var videoView: SendBirdVideoView? = null
        set(value) {
            Logger.v("[RemoteParticipant] setVideoView(videoView: $value)")
            field = value
            // False marks this as a remote view; the view is stored even when no action is
            // attached.
            this.participantAction?.setVideoView(this.participantId, false, field)
        }
    internal var attachedTo: String = ""

    internal companion object {
        internal fun createRemoteParticipant(
            participantObject: ParticipantObject
        ) = RemoteParticipant(participantObject)
    }
}
