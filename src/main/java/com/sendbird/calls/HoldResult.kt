/*
 * Passes the given exception, or null, to the optional completion handler.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class HoldResult(
    private val handler: CompletionHandler?,
    private val e: SendBirdException?
) : () -> Unit by {
    handler?.onResult(e)
}
