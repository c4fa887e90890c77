/*
 * Forwards the captured exception, possibly null, to the completion handler when this task is
 * invoked.
 */
package com.sendbird.calls.internal

import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.CompletionHandler

internal class UnregisterPushTokenResult(
    private val handler: CompletionHandler?,
    private val exception: SendBirdException?
) : Function0<Unit> {
    override fun invoke() {
        handler?.onResult(exception)
    }
}
