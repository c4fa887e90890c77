/*
 * Applies a freshly created SDP as the connection's local description, using its shared SDP
 * observer.
 */
package com.sendbird.calls.internal.pc

import org.webrtc.SessionDescription

internal class CreateSuccessAction(
    private val connection: PeerConnection,
    private val sdp: SessionDescription
) : (() -> Unit) {
    override fun invoke() {
        // Skipped once the connection is closed or has recorded an error.
        if (connection.isClosed || connection.isErrorOccurred) return
        connection.peerConnection?.setLocalDescription(connection.sdpObserver, sdp)
    }
}
