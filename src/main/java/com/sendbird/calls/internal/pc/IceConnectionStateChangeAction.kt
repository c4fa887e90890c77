/*
 * Wraps one ICE connection state change as a no-argument callable; when run, it logs the new state
 * and forwards only CONNECTED, DISCONNECTED and FAILED as ICE events to the connection's handler.
 */
package com.sendbird.calls.internal.pc

import com.sendbird.calls.internal.util.Logger

import org.webrtc.PeerConnection.IceConnectionState

internal class IceConnectionStateChangeAction(
    private val connection: PeerConnection,
    private val newState: IceConnectionState
) : (() -> Unit) {
    override fun invoke() {
        Logger.v(connection.tag() + " PCObserver => onIceConnectionChange() => IceConnectionState: " + newState)
        // Other ICE states, such as checking or completed, produce only the log line.
        when (newState) {
            IceConnectionState.CONNECTED -> {
                connection.events.onIceConnected()
            }
            IceConnectionState.DISCONNECTED -> {
                connection.events.onIceDisconnected()
            }
            IceConnectionState.FAILED -> {
                connection.events.onIceFailed()
            }
            else -> {}
        }
    }
}
