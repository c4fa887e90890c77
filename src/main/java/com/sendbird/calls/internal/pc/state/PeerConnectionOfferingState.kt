/*
 * Caller side of the first negotiation, after the idle state has created the offer. It applies the
 * peer's answer and waits for ICE, going to connected on success and to closed on failure.
 */
package com.sendbird.calls.internal.pc.state

import com.sendbird.calls.internal.pc.PeerConnectionClient

import org.webrtc.SessionDescription

internal class PeerConnectionOfferingState : PeerConnectionState() {

    override val stateName: String = PeerConnectionOfferingState::class.java.simpleName

    /**
     * Nothing to do here; the idle state's createOffer requested the offer before switching to
     * this state.
     */
    override fun onCreate(context: PeerConnectionClient) {

    }

    override fun onDestroy(context: PeerConnectionClient) {

    }

    override fun onIceConnected(context: PeerConnectionClient) {
        super.onIceConnected(context)
        context.changeState(PeerConnectionConnectedState())
    }

    override fun onIceFailed(context: PeerConnectionClient) {
        super.onIceFailed(context)
        context.changeState(PeerConnectionClosedState())
    }

    override fun setAnswer(context: PeerConnectionClient, sdp: SessionDescription) {
        super.setAnswer(context, sdp)
        // The state stays as it is after the answer is set; only ICE events move it on.
        context.peerConnection.setRemoteDescription(sdp)
    }
}
