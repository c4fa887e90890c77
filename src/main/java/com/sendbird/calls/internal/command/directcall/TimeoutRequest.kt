/*
 * Builds the end-of-call request sent when a direct call times out, reporting a TIMED_OUT end
 * result and adding a reason field to the data object it takes from BaseEndRequest.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.DirectCallEndResult
import com.sendbird.calls.internal.command.Constants
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class TimeoutRequest(callId: String, private val reason: Reason) : BaseEndRequest(
    Constants.CALL,
    Constants.TYPE_TIMEOUT,
    callId
) {
    override val endResult: DirectCallEndResult = DirectCallEndResult.TIMED_OUT

    override val dataObject: JsonObject get() {
        return super.dataObject.apply {
            // The reason is the enum name in lowercase, so OFFER_NOT_RECEIVED is sent as
            // "offer_not_received".
            addProperty("reason", reason.toString().lowercase())
        }
    }

    enum class Reason {
        ANSWER_NOT_RECEIVED,
        OFFER_NOT_RECEIVED,
        WEBRTC_NOT_CONNECTED;
    }
}
