/*
 * State for a reconnect that failed without ICE restart: onCreate only notifies the listener. No
 * handler is overridden, so later events are just logged, and close still leads to the closed
 * state.
 */
package com.sendbird.calls.internal.pc.state

import com.sendbird.calls.internal.pc.PeerConnectionClient

internal class PeerConnectionReconnectionFailedState : PeerConnectionState() {

    override val stateName: String = PeerConnectionReconnectionFailedState::class.java.simpleName

    override fun onCreate(context: PeerConnectionClient) {
        context.peerConnectionClientEvent?.onPeerConnectionReconnectionFailed()
    }

    override fun onDestroy(context: PeerConnectionClient) {

    }
}
