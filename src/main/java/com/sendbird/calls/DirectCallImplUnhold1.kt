/*
 * When invoked, fails the handler with ERR_CALL_NOT_PUT_ON_HOLD_BY_LOCAL_USER, looked up at
 * invocation rather than at construction.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class DirectCallImplUnhold1(
    private val handler: CompletionHandler?
) : () -> Unit {
    override fun invoke() {
        handler?.onResult(SendBirdException.getSendBirdException(SendBirdError.ERR_CALL_NOT_PUT_ON_HOLD_BY_LOCAL_USER))
    }
}
