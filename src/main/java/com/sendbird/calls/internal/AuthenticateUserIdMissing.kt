/*
 * Deferred task that reports a missing "User ID" to the authenticate handler with a null user and
 * an exception.
 */
package com.sendbird.calls.internal

import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.AuthenticateHandler

internal class AuthenticateUserIdMissing(private val handler: AuthenticateHandler?) : Function0<Unit> {
    override fun invoke() {
        handler?.onResult(null, SendBirdException.getSendBirdException("User ID"))
    }
}
