/*
 * Reports authentication success by reading sendBirdCallMain.currentUser when run, so the handler
 * sees the user stored at that moment.
 */
package com.sendbird.calls.internal

import com.sendbird.calls.handler.AuthenticateHandler

internal class AuthenticateSendSuccess(
    private val handler: AuthenticateHandler?,
    private val sendBirdCallMain: SendBirdCallMain
) : Function0<Unit> {
    override fun invoke() {
        handler?.onResult(sendBirdCallMain.currentUser, null)
    }
}
