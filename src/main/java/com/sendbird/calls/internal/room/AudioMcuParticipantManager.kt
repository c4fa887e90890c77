/*
 * Manages participants in an audio-only room through one local endpoint. When the local
 * participant enters, a connected Endpoint is created and kept in the endpoint field. Microphone
 * and audio-device calls are served from that endpoint's peer connection client. Video and camera
 * calls are refused. Remote participants get this manager as their participant action but have no
 * endpoint of their own. When the local participant exits, the endpoint is closed and cleared.
 */
package com.sendbird.calls.internal.room

import com.sendbird.calls.AudioDevice
import com.sendbird.calls.LocalParticipant
import com.sendbird.calls.RemoteParticipant
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.SendBirdError
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.SendBirdVideoView
import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.internal.pc.Direction
import com.sendbird.calls.internal.room.endpoint.Endpoint
import com.sendbird.calls.internal.util.Logger

internal class AudioMcuParticipantManager(
    roomContext: RoomContext,
    listener: ParticipantManagerListener
) : ParticipantManager(roomContext, listener), ParticipantAction {

    /**
     * Null before the local participant enters and after it exits. While null, mute and unmute
     * return false, device selection reports an error, availableAudioDevices is empty and
     * currentAudioDevice is null.
     */
    internal var endpoint: Endpoint? = null

    /**
     * Video is never started here: this only logs and returns false, and stopVideo and
     * setVideoView act the same way.
     */
    override fun startVideo(participantId: String): Boolean {
        Logger.i("[$TAG] startVideo(participantId: $participantId)")
        return false
    }

    override fun stopVideo(participantId: String): Boolean {
        Logger.i("[$TAG] stopVideo(participantId: $participantId)")
        return false
    }

    override fun switchCamera(participantId: String, handler: CompletionHandler?) {
        Logger.i("[$TAG] switchCamera(participantId: $participantId)")
        // Audio-only rooms have no camera; always report an error.
        SendBirdCall.runOnThreadOption {
            handler?.onResult(SendBirdException.getSendBirdException(SendBirdError.ERR_CAMERA_SWITCH))
        }
    }

    override fun setVideoView(participantId: String, isLocal: Boolean, view: SendBirdVideoView?) {
        Logger.i("[$TAG] setVideoView(participantId: $participantId)")
    }

    override fun muteMicrophone(participantId: String): Boolean {
        Logger.i("[$TAG] muteMicrophone(participantId: $participantId)")
        // Only the local participant's id is accepted. A remote id logs an error and returns false
        // without touching the endpoint.
        if (roomContext.localParticipant.participantId != participantId) {
            Logger.e("[$TAG] muteMicrophone(participantId: $participantId) requested by remote participant.")
            return false
        }

        // Passes the peer connection client to the muteMicrophone overload that takes it. The
        // result is false if there is no endpoint or client.
        return endpoint?.peerConnectionClient?.let { muteMicrophone(it) } ?: false
    }

    override fun unmuteMicrophone(participantId: String): Boolean {
        Logger.i("[$TAG] unmuteMicrophone(participantId: $participantId)")
        if (roomContext.localParticipant.participantId != participantId) {
            Logger.e("[$TAG] unmuteMicrophone(participantId: $participantId) requested by remote participant.")
            return false
        }

        return endpoint?.peerConnectionClient?.let { unmuteMicrophone(it) } ?: false
    }

    override fun selectAudioDevice(audioDevice: AudioDevice, handler: CompletionHandler?) {
        // The device is switched on the UI thread, and the handler is then called through
        // runOnThreadOption. A false result or a missing endpoint becomes
        // ERR_CHANGING_AUDIO_DEVICE, and success passes null. With a null handler, the outcome is
        // dropped.
        SendBirdCall.runOnUIThread {
            val result = endpoint?.peerConnectionClient?.selectAudioDevice(audioDevice) ?: false
            val exception = if (result) null else SendBirdException.getSendBirdException(SendBirdError.ERR_CHANGING_AUDIO_DEVICE)
            SendBirdCall.runOnThreadOption {
                handler?.onResult(exception)
            }
        }
    }

    override val availableAudioDevices: Set<AudioDevice> get() {
        return endpoint?.peerConnectionClient?.availableAudioDevices ?: emptySet()
    }

    override val currentAudioDevice: AudioDevice? get() {
        return endpoint?.peerConnectionClient?.currentAudioDevice
    }

    override fun onLocalParticipantEntered(participant: LocalParticipant) {
        Logger.v("[$TAG] onLocalParticipantEntered(participantId: ${participant.participantId})")

        participant.participantAction = this
        // Built with the participant's current audio-enabled flag. It is stored in the field
        // before connect() runs, so audio calls made during connection already reach it.
        val endpoint = Endpoint(
            roomContext,
            Direction.SEND_RECV,
            Direction.NONE,
            false,
            participant.isAudioEnabled,
            false
        )
        this.endpoint = endpoint
        endpoint.connect()
    }

    override fun onLocalParticipantExited(participant: LocalParticipant) {
        Logger.v("[$TAG] onLocalParticipantExited(participantId: ${participant.participantId})")

        // Clears the action and the endpoint field, so later audio calls fall back to their
        // defaults.
        participant.participantAction = null
        endpoint?.close(false)
        endpoint = null
    }

    override fun onRemoteParticipantConnected(participant: RemoteParticipant) {
        Logger.v("[$TAG] onRemoteParticipantConnected(participantId: ${participant.participantId})")

        // Remote participants get this manager on both connect and enter. Their mute requests are
        // still rejected by the local-id check.
        participant.participantAction = this
    }

    override fun onRemoteParticipantEntered(participant: RemoteParticipant) {
        Logger.v("[$TAG] onRemoteParticipantEntered(participantId: ${participant.participantId})")

        participant.participantAction = this
    }

    override fun onRemoteParticipantExited(participant: RemoteParticipant) {
        Logger.v("[$TAG] onRemoteParticipantExited(participantId: ${participant.participantId})")

        participant.participantAction = null
    }

    private companion object {
        /**
         * Prefix for every log line of this class.
         */
        private val TAG = AudioMcuParticipantManager::class.simpleName
    }
}
