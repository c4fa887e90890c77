/*
 * End request for a direct call whose end cause is not classified; it reports the UNKNOWN end
 * result and adds nothing to the base request's data.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.DirectCallEndResult
import com.sendbird.calls.internal.command.Constants

internal class UnknownEndRequest(callId: String) : BaseEndRequest(
    Constants.CALL,
    Constants.TYPE_UNKNOWN_END,
    callId
) {
    override val endResult: DirectCallEndResult = DirectCallEndResult.UNKNOWN
}
