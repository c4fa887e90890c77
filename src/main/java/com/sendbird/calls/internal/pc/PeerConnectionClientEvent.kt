/*
 * Callback base for peer connection client events: every method is an open no-op, so a subclass
 * overrides just the events it cares about and silently ignores the rest.
 */
package com.sendbird.calls.internal.pc

import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

open class PeerConnectionClientEvent {
    open fun onLocalDescription(isInitiator: Boolean, sdp: SessionDescription) {}
    open fun onIceCandidate(candidate: IceCandidate) {}
    open fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>) {}
    open fun onPeerConnectionReconnecting() {}
    open fun onPeerConnectionConnected() {}
    open fun onPeerConnectionReconnectionFailed() {}
    open fun onPeerConnectionClosed() {}
    open fun onPeerConnectionError(description: String) {}
    open fun onLocalVideoSettingsChanged() {}
}
