/*
 * When invoked, forwards the captured exception, null meaning success, to the optional completion
 * handler.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class DirectCallImplStopScreenShare3(
    private val handler: CompletionHandler?,
    private val e: SendBirdException?
) : () -> Unit {
    override fun invoke() {
        handler?.onResult(e)
    }
}
