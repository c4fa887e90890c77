/*
 * Deferred task that passes an already-built authentication exception to the handler with a null
 * user; it is a no-op without a handler.
 */
package com.sendbird.calls.internal

import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.AuthenticateHandler

internal class AuthenticateFailed(
    private val handler: AuthenticateHandler?,
    private val exception: SendBirdException
) : Function0<Unit> {
    override fun invoke() {
        handler?.onResult(null, exception)
    }
}
