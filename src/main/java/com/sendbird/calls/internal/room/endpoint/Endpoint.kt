/*
 * Represents one media endpoint of the local participant in a room, and owns a peer connection
 * client built from fixed audio and video directions. Connecting and closing are delegated to an
 * endpoint state context, whose connected state gates attaching. Attach sends a request that links
 * this endpoint to another participant, retries with growing delays, and records that participant
 * on success. The client is created during construction, and renewal replaces it while carrying
 * over its views, enabled flags and audio device.
 */
package com.sendbird.calls.internal.room.endpoint

import com.sendbird.calls.AudioDevice
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.SendBirdVideoView
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.room.RoomAttachRequest
import com.sendbird.calls.internal.pc.Direction
import com.sendbird.calls.internal.pc.PeerConnectionClient
import com.sendbird.calls.internal.pc.PeerConnectionClientFactory
import com.sendbird.calls.internal.pc.PeerConnectionClientStatus
import com.sendbird.calls.internal.room.RoomContext
import com.sendbird.calls.internal.room.endpoint.state.EndpointStateContext
import com.sendbird.calls.internal.util.Logger
import com.sendbird.calls.internal.util.runDelayed

internal class Endpoint(
    private val roomContext: RoomContext,
    internal val audioDirection: Direction,
    internal val videoDirection: Direction,
    private val isVideoCall: Boolean,
    audioEnabled: Boolean,
    videoEnabled: Boolean
) {
    private companion object {
        /**
         * The total number of attach sends, counting the first, before the attach gives up.
         */
        private const val ATTACH_RETRY_COUNTER = 3
    }

    internal var endpointId: String? = null
    /**
     * The participant ID from the last successful attach. A failed attach leaves it unchanged.
     */
    internal var attachedTo: String? = null

    /**
     * Assigned in the init block and reassigned on every renewal, so a reference held across a
     * renewal points to the previous client.
     */
    internal lateinit var peerConnectionClient: PeerConnectionClient

    internal var onReconnecting: ((Endpoint) -> Unit)? = null
    internal var onReconnected: ((Endpoint) -> Unit)? = null
    internal var onConnected: ((Endpoint) -> Unit)? = null
    internal var onClosed: ((Endpoint) -> Unit)? = null
    internal var onAudioDeviceChanged: ((AudioDevice?, Set<AudioDevice>) -> Unit)? = null

    /**
     * Runs before endpointStateContext is initialized, so client creation here must not depend on
     * it. The client starts with no views and no chosen audio device.
     */
    init {
        createPeerConnectionClient(
            null, null, audioEnabled, videoEnabled, null
        )
    }

    private val endpointStateContext = EndpointStateContext(this, roomContext)

    private val tag: String = "[Endpoint][$endpointId]"

    /**
     * A precondition failure reports false synchronously and sends nothing. Otherwise the handler
     * is called later from the send callback.
     */
    internal fun attach(participantId: String, completionHandler: ((Boolean) -> Unit)) {
        Logger.v("$tag attach(participantId: $participantId)")

        val endpointId = endpointId
        if (endpointId.isNullOrEmpty()) {
            Logger.v("$tag endpointId is null or empty.")
            completionHandler.invoke(false)
            return
        }

        // An endpoint that can only send media has nothing to attach to.
        if (!audioDirection.isReceivable() && !videoDirection.isReceivable()) {
            Logger.v("$tag the endpoint is not able to attach because it's not receivable.")
            completionHandler.invoke(false)
            return
        }

        if (!endpointStateContext.isConnected()) {
            Logger.v("$tag endpoint is not connected yet.")
            completionHandler.invoke(false)
            return
        }

        var retryCounter = 0
        val request = RoomAttachRequest(
            roomContext.roomId, roomContext.localParticipant.participantId, endpointId, participantId
        )
        // On failure the request is resent with a growing delay until the retry limit is reached.
        fun handle(command: Command?, error: SendBirdException?) {
            if (error == null) {
                attachedTo = participantId
                completionHandler.invoke(true)
            } else {
                Logger.e("Failed to attach to endpoint. participantId: $participantId, endpointId: ${this.endpointId}. retryCounter: $retryCounter")

                // With a limit of 3, the first failure waits 1000 ms before resending and the
                // second waits 2000 ms. The third failure reports false, so at most three requests
                // are sent.
                retryCounter++
                if (retryCounter == ATTACH_RETRY_COUNTER) {
                    completionHandler.invoke(false)
                } else {
                    runDelayed(1000L * retryCounter) {
                        roomContext.commandSender.send(request, ::handle)
                    }
                }
            }
        }
        roomContext.commandSender.send(request, ::handle)
    }

    internal fun close(needCallback: Boolean) {
        endpointStateContext.close(needCallback)
    }

    internal fun connect() {
        endpointStateContext.connect()
    }

    /**
     * Only part of the setup is posted to the UI thread. Views and the audio manager are set up
     * asynchronously, while the enabled flags and the video source are applied right away on the
     * calling thread.
     */
    internal fun createPeerConnectionClient(
        localVideoView: SendBirdVideoView?,
        remoteVideoView: SendBirdVideoView?,
        audioEnabled: Boolean,
        videoEnabled: Boolean,
        audioDevice: AudioDevice?
    ) {
        peerConnectionClient = PeerConnectionClientFactory.createPeerConnectionClient(
            roomContext.context,
            isVideoCall,
            true,
            PeerConnectionClientStatus.ACTIVE,
            null,
            null,
            false,
            false,
            audioDirection,
            videoDirection
        ).also {
            SendBirdCall.runOnUIThread {
                if (isVideoCall) {
                    it.setRemoteVideoView(remoteVideoView)
                    it.setLocalVideoView(localVideoView)
                }
                if (it.audioDirection.isSendable()) {
                    // The audio manager starts only when audio can be sent, and each device change
                    // is forwarded through whatever onAudioDeviceChanged holds at that moment.
                    it.startAudioManager(isVideoCall) { audioDeviceInfo, set ->
                        onAudioDeviceChanged?.invoke(audioDeviceInfo, set)
                    }
                    // This is null when no device was requested, so the log then shows a null
                    // result.
                    val result = audioDevice?.let { device -> it.selectAudioDevice(device) }
                    Logger.v("[Endpoint] createPeerConnection(), selectAudioDevice($audioDevice), result: $result")
                }
            }
            it.setAudioEnabled(audioEnabled)
            it.setVideoEnabled(videoEnabled, true)
            if (it.videoDirection.isSendable() && isVideoCall) {
                it.startVideoSource()
            }
        }
    }

    /**
     * State is read from the old client before it is closed, so the replacement keeps the same
     * views, enabled flags and audio device.
     */
    internal fun renewPeerConnectionClient() {
        Logger.d("[Endpoint] renewPeerConnectionClient()")
        val localVideoView = peerConnectionClient.localVideoView
        val remoteVideoView = peerConnectionClient.remoteVideoView
        val audioEnabled = peerConnectionClient.peerConnection.isAudioEnabled
        val videoEnabled = peerConnectionClient.peerConnection.isVideoEnabled
        val currentAudioDevice = peerConnectionClient.currentAudioDevice
        peerConnectionClient.close()
        createPeerConnectionClient(
            localVideoView, remoteVideoView, audioEnabled, videoEnabled, currentAudioDevice
        )
    }
}
