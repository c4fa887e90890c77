/*
 * Final state. Entry stops the alive timer started while dialing and releases the sound manager;
 * nothing here moves the call out of it.
 */
package com.sendbird.calls.internal.state

internal class DirectCallEndedState : DirectCallState() {
    override val stateName: String get() = this::class.java.simpleName

    override fun onCreate(context: DirectCallStateManager) {
        context.directCall.stopAliveTimer()
        context.directCall.releaseSoundManager()
    }

    override fun onDestroy(context: DirectCallStateManager) {
    }
}
