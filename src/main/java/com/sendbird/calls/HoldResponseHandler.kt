package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.directcall.HoldResponse
import com.sendbird.calls.internal.util.addIfNotNull

/**
 * Local hold state changes only on a successful HoldResponse, but the handler always gets a
 * result.
 */
internal class HoldResponseHandler(
    private val impl: DirectCallImpl,
    private val handler: CompletionHandler?
) : (Command?, SendBirdException?) -> Unit by { it, e ->
    if (e == null && it is HoldResponse) {
        impl.wasHoldCommandRelayed = it.isRelayed
        // A relayed hold adds the local user to a copy of the call's holder collection, which
        // onHoldEvent still reads as the state before the hold
        val holdedBy =
            if (it.isRelayed) {
                impl.holdedBy.toMutableSet().apply {
                    addIfNotNull(impl.localUser?.userId)
                }
            } else {
                it.holdedBy
            }.toSet()
        // toSet drops duplicates, such as a local user who was already listed.
        impl.onHoldEvent(true, true, holdedBy)
    }

    /**
     * This is scheduled after onHoldEvent, and also runs on error or for other command types.
     */
    SendBirdCall.runOnThreadOption(HoldResult(handler, e))
}
