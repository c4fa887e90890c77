/*
 * Tears a call down. Entry stops the connection timer and closes the call, and the state then
 * waits for the peer connection to report closed before moving to ending.
 */
package com.sendbird.calls.internal.state

internal class DirectCallClosingState : DirectCallState() {
    override val stateName: String get() = this::class.java.simpleName

    override fun onCreate(context: DirectCallStateManager) {
        with (context) {
            stopConnectionTimer()
            directCall.close()
        }
    }

    override fun onDestroy(context: DirectCallStateManager) {

    }

    override fun onPeerConnectionClosed(context: DirectCallStateManager) {
        super.onPeerConnectionClosed(context)

        context.changeState(DirectCallEndingState())
    }
}
