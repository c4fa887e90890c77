/*
 * Final state: onCreate closes the peer connection, and the later close callback is passed on to
 * the client's event listener.
 */
package com.sendbird.calls.internal.pc.state

import com.sendbird.calls.internal.pc.PeerConnectionClient

internal class PeerConnectionClosedState : PeerConnectionState() {

    override val stateName: String = PeerConnectionClosedState::class.java.simpleName

    override fun onCreate(context: PeerConnectionClient) {
        context.peerConnection.close()
    }

    override fun onDestroy(context: PeerConnectionClient) {

    }

    override fun onPeerConnectionClosed(context: PeerConnectionClient) {
        super.onPeerConnectionClosed(context)
        // The listener is optional; when it is null, the close is only logged by super.
        context.peerConnectionClientEvent?.onPeerConnectionClosed()
    }
}
