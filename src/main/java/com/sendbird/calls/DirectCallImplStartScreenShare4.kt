/*
 * When invoked, reports the stored exception, possibly null, to the handler; no handler means
 * nothing happens.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class DirectCallImplStartScreenShare4(
    private val handler: CompletionHandler?,
    private val e: SendBirdException?
) : () -> Unit {
    override fun invoke() {
        handler?.onResult(e)
    }
}
