/*
 * A state with no entry or exit work, so it reacts only through the defaults it inherits from
 * DirectCallState.
 */
package com.sendbird.calls.internal.state

internal class DirectCallNoneState : DirectCallState() {
    override val stateName = DirectCallNoneState::class.java.simpleName

    override fun onCreate(context: DirectCallStateManager) {
        // Do nothing
    }

    override fun onDestroy(context: DirectCallStateManager) {
        // Do nothing
    }
}
