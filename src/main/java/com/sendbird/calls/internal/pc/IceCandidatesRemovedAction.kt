/*
 * Callable that forwards a batch of removed ICE candidates, unchanged, to the connection's event
 * handler when run.
 */
package com.sendbird.calls.internal.pc

import org.webrtc.IceCandidate

internal class IceCandidatesRemovedAction(
    private val connection: PeerConnection,
    private val candidates: Array<out IceCandidate>
) : (() -> Unit) {
    override fun invoke() {
        connection.events.onIceCandidatesRemoved(candidates)
    }
}
