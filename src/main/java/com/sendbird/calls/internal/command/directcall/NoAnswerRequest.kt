/*
 * Passes the call id to BaseEndRequest and fixes this command's end result at NO_ANSWER instead of
 * COMPLETED.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.DirectCallEndResult
import com.sendbird.calls.internal.command.Constants

internal class NoAnswerRequest(callId: String) : BaseEndRequest(Constants.CALL, Constants.TYPE_NO_ANSWER, callId) {
    override val endResult: DirectCallEndResult = DirectCallEndResult.NO_ANSWER
}
