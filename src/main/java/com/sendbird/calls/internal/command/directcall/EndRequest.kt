/*
 * Passes the call id to BaseEndRequest and fixes this command's end result at COMPLETED.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.DirectCallEndResult
import com.sendbird.calls.internal.command.Constants

internal class EndRequest(callId: String) : BaseEndRequest(Constants.CALL, Constants.TYPE_END, callId) {
    override val endResult: DirectCallEndResult = DirectCallEndResult.COMPLETED
}
