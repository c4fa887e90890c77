/*
 * Represents a live endpoint: on entry it reports a connection or a reconnection to the endpoint's
 * callbacks, watches the peer connection for a failed reconnection, and tells the server the room
 * is connected. Closing from here goes through EndpointClosingState; connect calls are only
 * logged.
 */
package com.sendbird.calls.internal.room.endpoint.state

import com.sendbird.calls.internal.command.room.RoomConnectedRequest
import com.sendbird.calls.internal.pc.PeerConnectionClientEvent

internal class EndpointConnectedState(
    private val context: EndpointStateContext,
    private val isReconnecting: Boolean
) : EndpointState {

    override val stateName: String = EndpointConnectedState::class.java.simpleName

    override fun onCreate() {
        super.onCreate()

        if (isReconnecting) {
            context.endpoint.onReconnected?.invoke(context.endpoint)
        } else {
            context.endpoint.onConnected?.invoke(context.endpoint)
        }

        // This listener replaces any earlier one without saving it; a failed reconnection hands
        // recovery to the context, which resets to idle and retries.
        context.endpoint.peerConnectionClient.peerConnectionClientEvent =
            object : PeerConnectionClientEvent() {
                override fun onPeerConnectionReconnectionFailed() {
                    context.onConnectionFailed()
                }
            }

        sendConnectedRequest()
    }

    override fun connect(isReconnecting: Boolean) {
        super.connect(isReconnecting)
    }

    override fun close(shouldDeleteEndpoint: Boolean) {
        context.currentState = EndpointClosingState(context, shouldDeleteEndpoint)
    }

    private fun sendConnectedRequest() {
        // No connected request is sent for an endpoint whose audio and video directions both
        // report isSendable as false.
        if (!context.endpoint.audioDirection.isSendable() && !context.endpoint.videoDirection.isSendable()) {
            return
        }

        context.endpoint.endpointId?.let { endpointId ->
            val request = RoomConnectedRequest(
                roomId = context.roomContext.roomId,
                participantId = context.roomContext.localParticipant.participantId,
                endpointId = endpointId
            )

            context.roomContext.commandSender.send(request, null)
        }
    }
}
