/*
 * Callable that passes one ICE candidate straight to the connection's event handler.
 */
package com.sendbird.calls.internal.pc

import org.webrtc.IceCandidate

internal class IceCandidateAction(
    private val connection: PeerConnection,
    private val candidate: IceCandidate
) : (() -> Unit) {
    override fun invoke() {
        connection.events.onIceCandidate(candidate)
    }
}
