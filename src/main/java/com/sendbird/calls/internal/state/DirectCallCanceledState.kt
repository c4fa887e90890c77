/*
 * On entry, dispatches the ringing event to the call and then at once hands over to the closing
 * state.
 */
package com.sendbird.calls.internal.state

import com.sendbird.calls.DirectCallImpl

internal class DirectCallCanceledState : DirectCallState() {
    override val stateName: String get() = this::class.java.simpleName

    override fun onCreate(context: DirectCallStateManager) {
        context.directCall.dispatchEvent(DirectCallImpl.DirectCallEventType.RINGING)
        context.changeState(DirectCallClosingState())
    }

    override fun onDestroy(context: DirectCallStateManager) {
    }
}
