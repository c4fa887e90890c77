/*
 * Deferred task that reports a missing "Push Token" to the completion handler as an exception.
 */
package com.sendbird.calls.internal

import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.CompletionHandler

internal class RegisterPushTokenMissing(private val handler: CompletionHandler?) : Function0<Unit> {
    override fun invoke() {
        handler?.onResult(SendBirdException.getSendBirdException("Push Token"))
    }
}
