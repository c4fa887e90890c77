/*
 * Completes the optional handler with a null exception, signalling success.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class HoldSuccess(
    private val handler: CompletionHandler?
) : () -> Unit by {
    handler?.onResult(null)
}
