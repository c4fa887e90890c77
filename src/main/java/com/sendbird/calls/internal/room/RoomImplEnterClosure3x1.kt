/*
 * Forwards a stored exception, possibly null, to an optional completion handler when invoked;
 * nothing happens without a handler.
 */
package com.sendbird.calls.internal.room

import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.CompletionHandler

internal class RoomImplEnterClosure3x1(
    private val handler: CompletionHandler?,
    private val e: SendBirdException?
) : () -> Unit {
    override fun invoke() {
        handler?.onResult(e)
    }
}
