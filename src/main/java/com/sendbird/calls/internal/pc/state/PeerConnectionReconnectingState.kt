/*
 * Recovery state reached from connected after an ICE disconnect or a new remote offer. It tells
 * the listener a reconnect is under way, and if ICE connects again it returns to connected. On ICE
 * failure it restarts ICE, offering or answering depending on isInitiator, or it gives up in the
 * reconnection-failed state when useIceRestart is off.
 */
package com.sendbird.calls.internal.pc.state

import com.sendbird.calls.internal.pc.PeerConnectionClient

import org.webrtc.SessionDescription

internal class PeerConnectionReconnectingState(
    val offer: SessionDescription?
) : PeerConnectionState() {

    override val stateName: String = PeerConnectionReconnectingState::class.java.simpleName

    override fun onCreate(context: PeerConnectionClient) {
        context.peerConnectionClientEvent?.onPeerConnectionReconnecting()
        // A carried offer goes straight to the ICE-restart answering state through setOffer, after
        // the listener has been told.
        offer?.let { setOffer(context, it) }
    }

    override fun onDestroy(context: PeerConnectionClient) {

    }

    override fun onIceConnected(context: PeerConnectionClient) {
        super.onIceConnected(context)
        context.changeState(PeerConnectionConnectedState())
    }

    override fun onIceFailed(context: PeerConnectionClient) {
        super.onIceFailed(context)
        context.changeState(
            if (context.useIceRestart) {
                if (context.isInitiator) PeerConnectionIceRestartOfferingState()
                else PeerConnectionIceRestartAnsweringState(offer)
            } else {
                PeerConnectionReconnectionFailedState()
            }
        )
    }

    override fun setOffer(context: PeerConnectionClient, sdp: SessionDescription) {
        super.setOffer(context, sdp)
        // A remote offer during reconnecting is handled as an ICE restart in which this side
        // answers.
        context.changeState(PeerConnectionIceRestartAnsweringState(sdp))
    }
}
