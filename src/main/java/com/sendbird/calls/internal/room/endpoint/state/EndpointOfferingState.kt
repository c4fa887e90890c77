/*
 * Produces a local SDP offer and exchanges it with the server. When the peer connection client
 * emits the local description, the offer is sent as a create or update endpoint request, and the
 * answer in the response moves the endpoint to EndpointConnectingState. Offer errors and
 * unexpected responses go to the context's failure handling, and a close while offering moves to
 * EndpointClosingState.
 */
package com.sendbird.calls.internal.room.endpoint.state

import com.sendbird.calls.SendBirdException
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.RoomRequest
import com.sendbird.calls.internal.command.room.CreateEndpointRequest
import com.sendbird.calls.internal.command.room.CreateEndpointResponse
import com.sendbird.calls.internal.command.room.UpdateEndpointRequest
import com.sendbird.calls.internal.command.room.UpdateEndpointResponse
import com.sendbird.calls.internal.pc.PeerConnectionClientEvent
import com.sendbird.calls.internal.util.Logger
import org.webrtc.SessionDescription

internal class EndpointOfferingState(
    private val context: EndpointStateContext,
    private val isReconnecting: Boolean
) : EndpointState {

    override val stateName: String = EndpointOfferingState::class.java.simpleName

    override fun onCreate() {
        super.onCreate()

        createOffer()
    }

    override fun connect(isReconnecting: Boolean) {
        super.connect(isReconnecting)
    }

    override fun close(shouldDeleteEndpoint: Boolean) {
        context.currentState = EndpointClosingState(context, shouldDeleteEndpoint)
    }

    private fun createOffer() {
        context.endpoint.peerConnectionClient.apply {
            // The existing listener is stashed and restored on the first local description or
            // error, so this listener handles only one outcome of this offer.
            val savedListener = peerConnectionClientEvent

            peerConnectionClientEvent = object : PeerConnectionClientEvent() {
                override fun onLocalDescription(
                    isOffer: Boolean,
                    sdp: SessionDescription
                ) {
                    Logger.v("[$stateName] onLocalDescription()")
                    peerConnectionClientEvent = savedListener
                    sendEndpointRequest(sdp.description)
                }

                override fun onPeerConnectionError(description: String) {
                    Logger.v("[$stateName] onPeerConnectionError(description: $description)")
                    peerConnectionClientEvent = savedListener
                    context.onConnectionFailed()
                }
            }

            createOffer()
        }
    }

    private fun getEndpointRequest(endpointId: String?, sdp: String): RoomRequest {
        // A null or empty id means the endpoint has not been created yet, so a create request
        // carrying both media directions is built; otherwise the stored id is updated with the new
        // SDP only.
        return if (endpointId.isNullOrEmpty()) {
            CreateEndpointRequest(
                roomId = context.roomContext.roomId,
                participantId = context.roomContext.localParticipant.participantId,
                sdp = sdp,
                audioDirection = context.endpoint.audioDirection,
                videoDirection = context.endpoint.videoDirection
            )
        } else {
            UpdateEndpointRequest(
                roomId = context.roomContext.roomId,
                participantId = context.roomContext.localParticipant.participantId,
                endpointId = endpointId,
                sdp = sdp
            )
        }
    }

    private fun sendEndpointRequest(sdp: String) {
        val endpointRequest = getEndpointRequest(context.endpoint.endpointId, sdp)

        context.roomContext.commandSender.send(endpointRequest) { command: Command?, _: SendBirdException? ->
            if (context.currentState !== this@EndpointOfferingState) {
                return@send
            }
            val (endpointId, answerSdp) = when (command) {
                is CreateEndpointResponse -> {
                    Pair(command.endpointId, command.answerSdp)
                }
                is UpdateEndpointResponse -> {
                    Pair(command.endpointId, command.answerSdp)
                }
                else -> {
                    context.onConnectionFailed()
                    return@send
                }
            }

            // The returned id is stored so that later offers take the update branch of
            // getEndpointRequest while the id stays set.
            context.endpoint.endpointId = endpointId

            context.currentState = EndpointConnectingState(context, answerSdp, isReconnecting)
        }
    }
}
