/*
 * Callee side of an ICE restart: it applies the peer's restart offer, creates an answer and goes
 * back to connected once ICE connects. The offer comes either from the constructor or later
 * through setOffer; with a null constructor offer it waits for setOffer.
 */
package com.sendbird.calls.internal.pc.state

import com.sendbird.calls.internal.pc.PeerConnectionClient

import org.webrtc.SessionDescription

internal class PeerConnectionIceRestartAnsweringState(
    val offer: SessionDescription?
) : PeerConnectionState() {

    override val stateName: String = PeerConnectionIceRestartAnsweringState::class.java.simpleName

    override fun onCreate(context: PeerConnectionClient) {
        // Sends a constructor offer through setOffer, so both paths run the same steps in the same
        // order: set the remote description, then create the answer.
        offer?.let { setOffer(context, it) }
    }

    override fun onDestroy(context: PeerConnectionClient) {

    }

    override fun onIceConnected(context: PeerConnectionClient) {
        super.onIceConnected(context)
        context.changeState(PeerConnectionConnectedState())
    }

    override fun setOffer(context: PeerConnectionClient, sdp: SessionDescription) {
        super.setOffer(context, sdp)
        // The remote description must be set before createAnswer, since in WebRTC the answer is
        // built against the current remote offer.
        context.peerConnection.setRemoteDescription(sdp)
        context.peerConnection.createAnswer()
    }
}
