/*
 * Keeps one WebRTC endpoint per participant of a full-mesh room. The local participant gets a
 * send-only endpoint, and each connected remote participant gets a receive-only endpoint, all held
 * in a concurrent map keyed by participant id. Participant lifecycle callbacks create, connect and
 * close these endpoints. Each change in connected remote participants re-applies a send resolution
 * to the single send endpoint. Per-participant actions (mute, video, camera, audio device, video
 * view) look up the endpoint in the map and act on its peer connection client, and several
 * internal accessors return values only while BuildConfig.isRunningOnTest is set.
 */
package com.sendbird.calls.internal.room

import com.sendbird.calls.AudioDevice
import com.sendbird.calls.BuildConfig
import com.sendbird.calls.LocalParticipant
import com.sendbird.calls.ParticipantState
import com.sendbird.calls.RemoteParticipant
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.SendBirdError
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.SendBirdVideoView
import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.internal.command.room.ParticipantVideoChangedRequest
import com.sendbird.calls.internal.command.room.ParticipantVideoChangedResponse
import com.sendbird.calls.internal.pc.Direction
import com.sendbird.calls.internal.pc.PeerConnectionClient
import com.sendbird.calls.internal.pc.Resolution
import com.sendbird.calls.internal.room.endpoint.Endpoint
import com.sendbird.calls.internal.util.Logger
import org.webrtc.IceCandidate
import org.webrtc.VideoCapturer
import java.util.concurrent.ConcurrentHashMap

/**
 * Registers itself as the ParticipantAction of every participant it handles, so participant-level
 * calls are routed back here by participant id.
 */
internal class FullMeshParticipantManager(roomContext: RoomContext, listener: ParticipantManagerListener?) :
    ParticipantManager(roomContext, listener), ParticipantAction {

    internal companion object {
        val TAG: String = FullMeshParticipantManager::class.java.simpleName
    }

    /**
     * Declared before the init block on purpose: init calls onRemoteParticipantConnected, which
     * writes to this map, so it must already be initialized.
     */
    private val endpoints: MutableMap<String, Endpoint> = ConcurrentHashMap()
    private var customVideoCapturer: VideoCapturer? = null

    /**
     * Remote participants that were already CONNECTED when this manager was built get their
     * receive endpoints here, since no later connected event will arrive for them.
     */
    init {
        val participants = roomContext.participantCollection.remoteParticipants
        Logger.v("[$TAG] init() participant size: ${participants.size}")
        for (participant in participants) {
            if (participant.state == ParticipantState.CONNECTED) {
                onRemoteParticipantConnected(participant)
            }
        }
    }

    // The send resolution drops as more remote participants are connected.
    private val resolution: Resolution
        get() = roomContext.participantCollection.remoteParticipants.count {
            it.state == ParticipantState.CONNECTED
        }.let {
            // Counts participants in CONNECTED state in the participant collection, not map
            // entries. For example, three connected remotes give 480P, five give 360P, and none or
            // one gives 720P.
            when (it) {
                0, 1 -> Resolution.RESOLUTION_720P
                2 -> Resolution.RESOLUTION_540P
                3 -> Resolution.RESOLUTION_480P
                else -> Resolution.RESOLUTION_360P
            }
        }

    /**
     * Matches on the endpoint's own endpointId rather than the map key. Outside test runs the
     * candidate is not applied.
     */
    internal fun addIceCandidate(endpointId: String, candidate: IceCandidate) {
        Logger.d("[$TAG] $this addIceCandidate(endpointId: $endpointId, candidate: $candidate)")
        if (BuildConfig.isRunningOnTest.get()) {
            endpoints.values.firstOrNull { it.endpointId == endpointId }?.peerConnectionClient?.addRemoteIceCandidate(candidate)
        }
    }

    /**
     * Empty until the local participant has entered and its send endpoint exists.
     */
    override val availableAudioDevices: Set<AudioDevice> get() {
        return getSendEndpoint()?.peerConnectionClient?.availableAudioDevices ?: emptySet()
    }

    override val currentAudioDevice: AudioDevice? get() {
        return getSendEndpoint()?.peerConnectionClient?.currentAudioDevice
    }

    internal fun getCustomVideoCapturer(): VideoCapturer? {
        return if (BuildConfig.isRunningOnTest.get()) customVideoCapturer else null
    }

    /**
     * Returns null when no endpoint is registered for the id, which callers treat as failure.
     */
    internal fun getEndpointByParticipantId(participantId: String): Endpoint? {
        return endpoints.entries.firstOrNull { it.key == participantId }?.value
    }

    /**
     * Includes the send endpoint as well as every receive endpoint.
     */
    internal fun getPccs(): List<PeerConnectionClient?> {
        return endpoints.values.map { it.peerConnectionClient }
    }

    /**
     * With several remote participants, which receive endpoint is returned depends on map
     * iteration order.
     */
    internal fun getRecvPcc(): PeerConnectionClient? {
        return if (BuildConfig.isRunningOnTest.get()) {
            endpoints.values.firstOrNull { it.audioDirection == Direction.RECV_ONLY }?.peerConnectionClient
        } else {
            null
        }
    }

    /**
     * The send endpoint is recognized by its SEND_ONLY audio direction. Only
     * onLocalParticipantEntered creates such endpoints.
     */
    internal fun getSendEndpoint(): Endpoint? {
        val endpoint = endpoints.values.firstOrNull { it.audioDirection == Direction.SEND_ONLY }
        Logger.v("[$TAG] getSendEndpoint() result: $endpoint")
        return endpoint
    }

    /**
     * Returns false when the participant has no endpoint; otherwise delegates to the inherited
     * muteMicrophone for that client.
     */
    override fun muteMicrophone(participantId: String): Boolean {
        Logger.v("[$TAG] muteMicrophone(participant: $participantId)")
        val pcc = getEndpointByParticipantId(participantId)?.peerConnectionClient ?: return false
        return muteMicrophone(pcc)
    }

    override fun onLocalParticipantEntered(participant: LocalParticipant) {
        Logger.v("[$TAG] onLocalParticipantEntered(participant: $participant)")

        // The action is bound before the duplicate check, so a repeated enter event still rebinds
        // the participant.
        participant.participantAction = this

        if (endpoints.containsKey(participant.participantId)) {
            Logger.v("[$TAG] onLocalParticipantEntered() ignore the event because endpoint already exists.")
            return
        }
        val endpoint = Endpoint(
            roomContext,
            Direction.SEND_ONLY,
            Direction.SEND_ONLY,
            true,
            participant.isAudioEnabled,
            participant.isVideoEnabled
        )
        endpoints[participant.participantId] = endpoint
        // Resolution is computed at connect time from the remote participants connected at that
        // moment.
        endpoint.onConnected = {
            it.peerConnectionClient.setVideoResolution(resolution)
        }
        endpoint.onReconnecting = {
            Logger.w("[$TAG] local participant's stream is reconnecting.")
        }
        endpoint.onReconnected = {
            Logger.i("[$TAG] local participant's stream was reconnected.")
        }
        // Only the local send endpoint reports audio device changes to the listener.
        listener?.let { endpoint.onAudioDeviceChanged = it::onAudioDeviceChanged }
        endpoint.connect()
    }

    override fun onLocalParticipantExited(participant: LocalParticipant) {
        Logger.v("[$TAG] onLocalParticipantExited(participant: $participant)")

        participant.participantAction = null
        // Attachments are cleared before the endpoints are closed and the map is emptied, so a
        // later enter starts from an empty map.
        roomContext.participantCollection.clearAttachedTo()

        for (endpoint in endpoints.values) {
            endpoint.close(false)
        }
        endpoints.clear()
    }

    override fun onRemoteParticipantConnected(participant: RemoteParticipant) {
        Logger.v("[$TAG] onRemoteParticipantConnected(participant: $participant)")

        participant.participantAction = this

        // A duplicate connected event keeps the existing endpoint instead of opening a second
        // connection.
        if (endpoints.containsKey(participant.participantId)) {
            Logger.v("[$TAG] onRemoteParticipantConnected() ignore the event because endpoint already exists.")
            return
        }
        val endpoint = Endpoint(
            roomContext,
            Direction.RECV_ONLY,
            Direction.RECV_ONLY,
            true,
            participant.isAudioEnabled,
            participant.isVideoEnabled
        )
        endpoints[participant.participantId] = endpoint
        // A new remote connection changes the connected count, so the send resolution is
        // re-applied before the endpoint is attached to the participant.
        endpoint.onConnected = {
            getSendEndpoint()?.peerConnectionClient?.setVideoResolution(resolution)
            it.attach(
                participant.participantId,
                FullMeshParticipantManagerOnRemoteParticipantConnectedClosure1x1(
                    participant,
                    it,
                    this@FullMeshParticipantManager
                )
            )
        }
        endpoint.onReconnecting = FullMeshParticipantManagerOnRemoteParticipantConnectedClosure2(participant)
        // After reconnection the resolution is re-applied. Attachment happens only if the endpoint
        // is not attached yet, so an endpoint that kept its attachment is not attached twice.
        endpoint.onReconnected = {
            getSendEndpoint()?.peerConnectionClient?.setVideoResolution(resolution)
            if (it.attachedTo.isNullOrEmpty()) {
                it.attach(
                    participant.participantId,
                    FullMeshParticipantManagerOnRemoteParticipantConnectedClosure3x1(
                        participant,
                        it,
                        this@FullMeshParticipantManager
                    )
                )
            }
            Logger.i("[$TAG] remote participant[${participant.participantId}]'s stream was reconnected.")
        }
        endpoint.connect()
    }

    override fun onRemoteParticipantEntered(participant: RemoteParticipant) {
        Logger.v("[$TAG] onRemoteParticipantEntered(participant: $participant)")
        // Only binds the action; the receive endpoint is created later, when the participant
        // reaches the connected state.
        participant.participantAction = this
    }

    override fun onRemoteParticipantExited(participant: RemoteParticipant) {
        Logger.v("[$TAG] onRemoteParticipantExited(participant: $participant)")

        participant.participantAction = null
        // The endpoint is removed before closing, so lookups no longer find it. Resolution is then
        // recomputed from the collection's CONNECTED count.
        endpoints.remove(participant.participantId)?.close(true)
        getSendEndpoint()?.peerConnectionClient?.setVideoResolution(resolution)
    }

    override fun selectAudioDevice(audioDevice: AudioDevice, handler: CompletionHandler?) {
        // Selection runs on the UI thread. The handler then gets a null error on success, or
        // ERR_CHANGING_AUDIO_DEVICE when the selection fails or no send endpoint exists.
        SendBirdCall.runOnUIThread {
            val result = getSendEndpoint()?.peerConnectionClient?.selectAudioDevice(audioDevice)
                ?: false
            val e = if (result) null else SendBirdException.getSendBirdException(
                SendBirdError.ERR_CHANGING_AUDIO_DEVICE
            )
            SendBirdCall.runOnThreadOption(FullMeshParticipantManagerSelectAudioDeviceClosure1x1(handler, e))
        }
    }

    internal fun setCustomVideoCapturer(capturer: VideoCapturer?) {
        // Outside test runs the stored capturer is always null, whatever is passed in.
        this.customVideoCapturer = if (BuildConfig.isRunningOnTest.get().not()) null else capturer
    }

    override fun setVideoView(participantId: String, isLocal: Boolean, videoView: SendBirdVideoView?) {
        Logger.v("[$TAG] setVideoView(participantId: $participantId, isLocal: $isLocal, videoView: $videoView)")

        val endpoint = getEndpointByParticipantId(participantId)
        if (endpoint == null) {
            Logger.e("[$TAG] setVideoView() failed to find pcc.")
            return
        }

        // The video view is applied to the endpoint on the UI thread; an unknown participant id
        // only logs an error.
        SendBirdCall.runOnUIThread(FullMeshParticipantManagerSetVideoViewClosure(isLocal, endpoint, videoView))
    }

    override fun startVideo(participantId: String): Boolean {
        Logger.v("[$TAG] startVideo(participant: $participantId)")
        val pcc = getEndpointByParticipantId(participantId)?.peerConnectionClient
        // The server is told only when enabling reports true. The request always carries the local
        // participant's id, and the response updates the local participant.
        val result = pcc?.setVideoEnabled(true, false)
        if (result == true) {
            roomContext.commandSender.send(
                ParticipantVideoChangedRequest(
                    roomContext.roomId,
                    roomContext.localParticipant.participantId,
                    true
                )
            ) { command, _ ->
                if (command is ParticipantVideoChangedResponse) {
                    roomContext.localParticipant.update(command.localParticipant)
                }
            }
        }
        // A missing endpoint yields a null result, which is reported as false.
        return result == true
    }

    override fun stopVideo(participantId: String): Boolean {
        Logger.v("[$TAG] stopVideo(participant: $participantId)")
        val pcc = getEndpointByParticipantId(participantId)?.peerConnectionClient
        // Mirrors startVideo with video disabled; the server is notified only on a true result.
        val result = pcc?.setVideoEnabled(false, false)
        if (result == true) {
            roomContext.commandSender.send(
                ParticipantVideoChangedRequest(
                    roomContext.roomId,
                    roomContext.localParticipant.participantId,
                    false
                )
            ) { command, _ ->
                if (command is ParticipantVideoChangedResponse) {
                    roomContext.localParticipant.update(command.localParticipant)
                }
            }
        }
        return result == true
    }

    override fun switchCamera(participantId: String, handler: CompletionHandler?) {
        Logger.v("[$TAG] switchCamera(participant: $participantId)")
        val endpoint = getEndpointByParticipantId(participantId)
        if (endpoint != null) {
            endpoint.peerConnectionClient.switchCamera(handler)
        } else {
            // With no endpoint for the id, the handler is still invoked through runOnThreadOption,
            // so callers always receive a callback.
            SendBirdCall.runOnThreadOption(FullMeshParticipantManagerSwitchCameraClosure(handler))
        }
    }

    override fun unmuteMicrophone(participantId: String): Boolean {
        Logger.v("[$TAG] unmuteMicrophone(participant: $participantId)")
        // Returns false when the participant has no endpoint; otherwise delegates to the inherited
        // unmuteMicrophone.
        val pcc = getEndpointByParticipantId(participantId)?.peerConnectionClient ?: return false
        return unmuteMicrophone(pcc)
    }
}
