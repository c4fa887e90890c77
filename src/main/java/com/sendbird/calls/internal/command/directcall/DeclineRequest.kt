/*
 * Ends an incoming call by declining it: a CALL command of the DECLINE type whose local end result
 * is DECLINED.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.DirectCallEndResult
import com.sendbird.calls.internal.command.Constants

internal class DeclineRequest(
    callId: String,
) : BaseEndRequest(Constants.CALL, Constants.TYPE_DECLINE, callId) {

    override val endResult: DirectCallEndResult
        get() = DirectCallEndResult.DECLINED
}
