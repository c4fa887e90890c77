/*
 * Sends a hold or unhold for a call as a call-channel command that requires an acknowledgement.
 * The data object carries the call id, the requested on-hold state and the wasRelayed flag.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.Constants
import com.sendbird.calls.internal.command.DirectCallRequest
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class HoldRequest(
    private val callId: String,
    private val isOnHold: Boolean,
    private val wasRelayed: Boolean
) : DirectCallRequest(Constants.CALL, Constants.TYPE_HOLD) {
    override val isAckRequired: Boolean = true
    override val dataObject: JsonObject
        get() = JsonObject().apply {
            addProperty("call_id", callId)
            addProperty("is_on_hold", isOnHold)
            addProperty("was_relayed", wasRelayed)
        }
}
