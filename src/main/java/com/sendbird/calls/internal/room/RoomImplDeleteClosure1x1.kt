/*
 * Delivers a stored exception, possibly null, to an optional completion handler once invoked; a
 * null handler makes it a no-op.
 */
package com.sendbird.calls.internal.room

import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.CompletionHandler

internal class RoomImplDeleteClosure1x1(
    private val handler: CompletionHandler?,
    private val e: SendBirdException?
) : () -> Unit {
    override fun invoke() {
        handler?.onResult(e)
    }
}
