/*
 * Caller side of an ICE restart: onCreate creates an offer, passing true where the idle state
 * passes false, then applies the peer's answer and returns to connected once ICE connects.
 * onIceFailed is not overridden, so a failure here is only logged and the state stays as it is.
 */
package com.sendbird.calls.internal.pc.state

import com.sendbird.calls.internal.pc.PeerConnectionClient
import org.webrtc.SessionDescription

internal class PeerConnectionIceRestartOfferingState : PeerConnectionState() {

    override val stateName: String = PeerConnectionIceRestartOfferingState::class.java.simpleName

    override fun onCreate(context: PeerConnectionClient) {
        context.peerConnection.createOffer(true)
    }

    override fun onDestroy(context: PeerConnectionClient) {

    }

    override fun onIceConnected(context: PeerConnectionClient) {
        super.onIceConnected(context)
        context.changeState(PeerConnectionConnectedState())
    }

    override fun setAnswer(context: PeerConnectionClient, sdp: SessionDescription) {
        super.setAnswer(context, sdp)
        // No state change happens here; only onIceConnected moves on.
        context.peerConnection.setRemoteDescription(sdp)
    }
}
