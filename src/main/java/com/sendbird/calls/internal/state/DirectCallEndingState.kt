/*
 * Reports the end of a call. Entry stamps the end time, dispatches the ended event, flushes stats
 * and then moves to the ended state.
 */
package com.sendbird.calls.internal.state

import com.sendbird.calls.DirectCallEndResult
import com.sendbird.calls.DirectCallImpl

internal class DirectCallEndingState : DirectCallState() {
    override val stateName: String get() = this::class.java.simpleName

    override fun onCreate(context: DirectCallStateManager) {
        with (context.directCall) {
            updateEndedAt()
            dispatchEvent(DirectCallImpl.DirectCallEventType.ENDED)
            // Stats are flushed synchronously unless another device accepted the call; for
            // OTHER_DEVICE_ACCEPTED, sync is false.
            val sync = endResult != DirectCallEndResult.OTHER_DEVICE_ACCEPTED
            statsManager.flush(sync)
        }

        context.changeState(DirectCallEndedState())
    }

    override fun onDestroy(context: DirectCallStateManager) {
    }
}
