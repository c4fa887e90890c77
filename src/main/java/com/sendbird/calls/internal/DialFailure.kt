/*
 * Task that fails a dial request by giving the dial handler no call and the MY_USER_ID_NOT_ALLOWED
 * error.
 */
package com.sendbird.calls.internal

import com.sendbird.calls.SendBirdError
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.DialHandler

internal class DialFailure(
    private val handler: DialHandler?
) : Function0<Unit> {
    override fun invoke() {
        handler?.onResult(null, SendBirdException.getSendBirdException(SendBirdError.MY_USER_ID_NOT_ALLOWED))
    }
}
