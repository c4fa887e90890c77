/*
 * Waiting state with no negotiation under way. The first call picks this side's role: createOffer
 * makes it the offerer and moves to the offering state, while setOffer applies a remote offer and
 * moves to the answering state.
 */
package com.sendbird.calls.internal.pc.state

import com.sendbird.calls.internal.pc.PeerConnectionClient

import org.webrtc.SessionDescription

internal class PeerConnectionIdleState : PeerConnectionState() {

    override val stateName: String = PeerConnectionIdleState::class.java.simpleName

    override fun onCreate(context: PeerConnectionClient) {

    }

    override fun onDestroy(context: PeerConnectionClient) {

    }

    override fun createOffer(context: PeerConnectionClient) {
        super.createOffer(context)
        // Passes false here; the ICE-restart offering state passes true.
        context.peerConnection.createOffer(false)
        context.changeState(PeerConnectionOfferingState())
    }

    override fun setOffer(context: PeerConnectionClient, sdp: SessionDescription) {
        super.setOffer(context, sdp)
        // The offer is applied before the switch, so the answering state's onCreate can build its
        // answer against it.
        context.peerConnection.setRemoteDescription(sdp)
        context.changeState(PeerConnectionAnsweringState())
    }
}
