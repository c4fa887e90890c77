/*
 * Applies the server's answer SDP to the peer connection and waits for the outcome: a connected
 * peer connection advances to EndpointConnectedState, while a close or an error goes to the
 * context's failure handling. The isReconnecting flag is passed on unchanged, so the connected
 * state picks the matching callback.
 */
package com.sendbird.calls.internal.room.endpoint.state

import com.sendbird.calls.internal.pc.PeerConnectionClientEvent
import org.webrtc.SessionDescription

internal class EndpointConnectingState(
    private val context: EndpointStateContext,
    private val sdp: String,
    private val isReconnecting: Boolean
) : EndpointState {

    override val stateName: String = EndpointConnectingState::class.java.simpleName

    override fun onCreate() {
        super.onCreate()

        setRemoteDescription(sdp)
    }

    override fun connect(isReconnecting: Boolean) {
        super.connect(isReconnecting)
    }

    override fun close(shouldDeleteEndpoint: Boolean) {
        context.currentState = EndpointClosingState(context, shouldDeleteEndpoint)
    }

    private fun setRemoteDescription(sdp: String) {
        context.endpoint.peerConnectionClient.apply {
            // The previous listener is kept, and every outcome restores it before acting, so this
            // listener handles one result only.
            val savedListener = peerConnectionClientEvent

            peerConnectionClientEvent = object : PeerConnectionClientEvent() {

                override fun onPeerConnectionClosed() {
                    peerConnectionClientEvent = savedListener
                    context.onConnectionFailed()
                }

                override fun onPeerConnectionConnected() {
                    peerConnectionClientEvent = savedListener

                    context.currentState = EndpointConnectedState(context, isReconnecting)
                }

                override fun onPeerConnectionError(description: String) {
                    peerConnectionClientEvent = savedListener
                    context.onConnectionFailed()
                }
            }

            // Inside apply this resolves to the client's setRemoteDescription taking a
            // SessionDescription, not this class's String overload; the SDP is typed as the answer
            // to the earlier offer.
            setRemoteDescription(SessionDescription(SessionDescription.Type.ANSWER, sdp))
        }
    }
}
