/*
 * Completes the optional handler with the call-already-on-hold error; nothing runs when it is
 * null.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class HoldError(
    private val handler: CompletionHandler?
) : () -> Unit by {
    handler?.onResult(SendBirdException.getSendBirdException(SendBirdError.ERR_CALL_ALREADY_ON_HOLD))
}
