/*
 * Deferred task that reports a missing "APP ID" to the authenticate handler as a null user plus a
 * matching exception.
 */
package com.sendbird.calls.internal

import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.AuthenticateHandler

internal class AuthenticateAppIdMissing(private val handler: AuthenticateHandler?) : Function0<Unit> {
    override fun invoke() {
        handler?.onResult(null, SendBirdException.getSendBirdException("APP ID"))
    }
}
