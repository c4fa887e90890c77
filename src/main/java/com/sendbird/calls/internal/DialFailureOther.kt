/*
 * Fails a dial request with the USER_NOT_AUTHENTICATED error and no call; it does nothing when the
 * dial handler is null.
 */
package com.sendbird.calls.internal

import com.sendbird.calls.SendBirdError
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.DialHandler

internal class DialFailureOther(
    private val handler: DialHandler?
) : Function0<Unit> {
    override fun invoke() {
        handler?.onResult(null, SendBirdException.getSendBirdException(SendBirdError.USER_NOT_AUTHENTICATED))
    }
}
