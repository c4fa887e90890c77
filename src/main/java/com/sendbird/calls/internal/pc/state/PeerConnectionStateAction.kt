/*
 * Declares the handlers that each peer connection state implements. Every handler receives the
 * PeerConnectionClient as its context, so a state can act on the client and change its state.
 */
package com.sendbird.calls.internal.pc.state

import com.sendbird.calls.internal.pc.PeerConnectionClient
import org.webrtc.SessionDescription

/** What a peer connection state does with each signaling and ICE event. */
internal interface PeerConnectionStateAction {
    fun createOffer(context: PeerConnectionClient)
    fun setOffer(context: PeerConnectionClient, sdp: SessionDescription)
    fun setAnswer(context: PeerConnectionClient, sdp: SessionDescription)
    fun onIceConnected(context: PeerConnectionClient)
    fun onIceDisconnected(context: PeerConnectionClient)
    fun onIceFailed(context: PeerConnectionClient)
    fun onPeerConnectionClosed(context: PeerConnectionClient)
    fun close(context: PeerConnectionClient)
}
