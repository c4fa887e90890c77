/*
 * Ends a call by canceling it: a CALL command of the CANCEL type whose local end result is
 * CANCELED.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.DirectCallEndResult
import com.sendbird.calls.internal.command.Constants

internal class CancelRequest(
    callId: String,
) : BaseEndRequest(Constants.CALL, Constants.TYPE_CANCEL, callId) {

    override val endResult: DirectCallEndResult
        get() = DirectCallEndResult.CANCELED
}
