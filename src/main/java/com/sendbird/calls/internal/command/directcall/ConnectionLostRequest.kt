/*
 * Ends a call because its connection was lost: a CALL command of the CONNECTION_LOST type whose
 * local end result is CONNECTION_LOST.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.DirectCallEndResult
import com.sendbird.calls.internal.command.Constants

internal class ConnectionLostRequest(
    callId: String,
) : BaseEndRequest(Constants.CALL, Constants.TYPE_CONNECTION_LOST, callId) {

    override val endResult: DirectCallEndResult
        get() = DirectCallEndResult.CONNECTION_LOST
}
