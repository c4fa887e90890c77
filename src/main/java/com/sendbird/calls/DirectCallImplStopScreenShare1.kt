/*
 * When invoked, passes the captured exception, possibly null, to the handler if one exists.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class DirectCallImplStopScreenShare1(
    private val handler: CompletionHandler?,
    private val e: SendBirdException?
) : () -> Unit {
    override fun invoke() {
        handler?.onResult(e)
    }
}
