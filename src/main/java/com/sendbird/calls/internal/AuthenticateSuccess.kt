/*
 * Gives the authenticate handler the current user from sendBirdCallMain, read when invoked, with
 * no exception; it is skipped without a handler.
 */
package com.sendbird.calls.internal

import com.sendbird.calls.handler.AuthenticateHandler

internal class AuthenticateSuccess(
    private val handler: AuthenticateHandler?,
    private val sendBirdCallMain: SendBirdCallMain
) : Function0<Unit> {
    override fun invoke() {
        handler?.onResult(sendBirdCallMain.currentUser, null)
    }
}
