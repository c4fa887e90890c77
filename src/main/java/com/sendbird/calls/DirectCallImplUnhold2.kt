/*
 * When invoked, fails the handler with ERR_ANOTHER_CALL_IN_PROGRESS, looked up at invocation
 * rather than at construction time.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class DirectCallImplUnhold2(
    private val handler: CompletionHandler?
) : () -> Unit {
    override fun invoke() {
        handler?.onResult(SendBirdException.getSendBirdException(SendBirdError.ERR_ANOTHER_CALL_IN_PROGRESS))
    }
}
