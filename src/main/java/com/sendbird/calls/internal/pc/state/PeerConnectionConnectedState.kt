/*
 * State held while the link is up: onCreate reports the connection to the listener, and an ICE
 * disconnect or a new remote offer both move to the reconnecting state.
 */
package com.sendbird.calls.internal.pc.state

import com.sendbird.calls.internal.pc.PeerConnectionClient

import org.webrtc.SessionDescription

internal class PeerConnectionConnectedState : PeerConnectionState() {

    override val stateName: String = PeerConnectionConnectedState::class.java.simpleName

    override fun onCreate(context: PeerConnectionClient) {
        context.peerConnectionClientEvent?.onPeerConnectionConnected()
    }

    override fun onDestroy(context: PeerConnectionClient) {

    }

    override fun onIceDisconnected(context: PeerConnectionClient) {
        super.onIceDisconnected(context)
        // With a null offer, the reconnecting state makes no new offer; it waits for ICE to
        // connect again or fail.
        context.changeState(PeerConnectionReconnectingState(null))
    }

    override fun setOffer(context: PeerConnectionClient, sdp: SessionDescription) {
        super.setOffer(context, sdp)
        // The offer is carried along, and the reconnecting state's onCreate passes it to its own
        // setOffer, which switches to the ICE-restart answering state.
        context.changeState(PeerConnectionReconnectingState(sdp))
    }
}
