/*
 * Wraps one peer connection state change as a no-argument callable; when run, it logs the new
 * state and forwards only CONNECTED, DISCONNECTED and FAILED to the connection's event handler.
 */
package com.sendbird.calls.internal.pc

import com.sendbird.calls.internal.util.Logger

import org.webrtc.PeerConnection.PeerConnectionState

internal class ConnectionStateChangeAction(
    private val connection: PeerConnection,
    private val newState: PeerConnectionState
) : (() -> Unit) {
    override fun invoke() {
        Logger.v(connection.tag() + " PCObserver => onConnectionChange() => PeerConnectionState: " + newState)
        // Every other state is logged but triggers no event.
        when (newState) {
            PeerConnectionState.CONNECTED -> {
                connection.events.onConnected()
            }
            PeerConnectionState.DISCONNECTED -> {
                connection.events.onDisconnected()
            }
            PeerConnectionState.FAILED -> {
                connection.events.onFailed()
            }
            else -> {}
        }
    }
}
