/*
 * Task that reports an unregister-token request rejected with USER_NOT_AUTHENTICATED to the
 * completion handler, if one is set.
 */
package com.sendbird.calls.internal

import com.sendbird.calls.SendBirdError
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.CompletionHandler

internal class UnregisterPushTokenFailure(private val handler: CompletionHandler?) : Function0<Unit> {
    override fun invoke() {
        handler?.onResult(SendBirdException.getSendBirdException(SendBirdError.USER_NOT_AUTHENTICATED))
    }
}
