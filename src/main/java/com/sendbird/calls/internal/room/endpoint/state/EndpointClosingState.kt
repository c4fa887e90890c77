/*
 * Tears an endpoint down: on entry it can ask the server to delete the endpoint, then closes the
 * peer connection and moves to EndpointClosedState once the client reports the connection closed.
 * Connect and close calls that arrive meanwhile are only logged.
 */
package com.sendbird.calls.internal.room.endpoint.state

import com.sendbird.calls.internal.command.room.DeleteEndpointRequest
import com.sendbird.calls.internal.pc.PeerConnectionClientEvent

internal class EndpointClosingState(
    private val context: EndpointStateContext,
    private val shouldDeleteEndpoint: Boolean
) : EndpointState {

    override val stateName: String = EndpointClosingState::class.java.simpleName

    override fun onCreate() {
        super.onCreate()

        if (shouldDeleteEndpoint) {
            sendDeleteEndpointRequest()
        }

        // The listener is replaced before close() is called, so the closed notification raised by
        // that call reaches this state.
        context.endpoint.peerConnectionClient.apply {
            peerConnectionClientEvent = object : PeerConnectionClientEvent() {
                override fun onPeerConnectionClosed() {
                    context.currentState = EndpointClosedState(context)
                }
            }

            close()
        }
    }

    override fun connect(isReconnecting: Boolean) {
        super.connect(isReconnecting)
    }

    override fun close(shouldDeleteEndpoint: Boolean) {
        super.close(shouldDeleteEndpoint)
    }

    private fun sendDeleteEndpointRequest() {
        // Skipped when no endpoint id was ever assigned; the request is sent without a result
        // callback.
        context.endpoint.endpointId?.let { endpointId ->
            val request = DeleteEndpointRequest(
                roomId = context.roomContext.roomId,
                participantId = context.roomContext.localParticipant.participantId,
                endpointId = endpointId
            )

            context.roomContext.commandSender.send(request, null)
        }
    }
}
