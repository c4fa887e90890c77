/*
 * Room participant for the local device. Microphone, video and camera calls are forwarded to
 * participantAction. The audio and video flags change only when that action reports success. With
 * no action attached, every call does nothing, and the flags and callbacks are left as they were.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.internal.model.room.ParticipantObject
import com.sendbird.calls.internal.util.Logger

class LocalParticipant private constructor(participantObject: ParticipantObject): Participant(participantObject) {
    override var videoView: SendBirdVideoView? = null
        set(value) {
            Logger.v("[LocalParticipant] setVideoView(videoView: $value)")
            field = value
            // True marks the view as the local one; the view is stored even if no action is
            // attached.
            this.participantAction?.setVideoView(this.participantId, true, field)
        }

    fun muteMicrophone() {
        Logger.v("[LocalParticipant] muteMicrophone()")
        val success = this.participantAction?.muteMicrophone(participantId)
        // Null (no action) and false both leave isAudioEnabled as it was.
        if (success == true) {
            isAudioEnabled = false
        }
    }

    fun startVideo() {
        val success = this.participantAction?.startVideo(participantId)
        if (success == true) {
            isVideoEnabled = true
        }
    }

    fun stopVideo() {
        val success = this.participantAction?.stopVideo(participantId)
        if (success == true) {
            isVideoEnabled = false
        }
    }

    fun switchCamera(handler: CompletionHandler?) {
        // With no action attached, the handler is never called.
        this.participantAction?.switchCamera(participantId, handler)
    }

    fun unmuteMicrophone() {
        Logger.v("[LocalParticipant] unmuteMicrophone()")
        val success = this.participantAction?.unmuteMicrophone(participantId)
        if (success == true) {
            isAudioEnabled = true
        }
    }

    internal companion object {
        internal fun createLocalParticipant(
            participantObject: ParticipantObject
        ) = LocalParticipant(participantObject)
    }
}
