/*
 * Builds a keep-alive signal for one call, sent under the SGNL command with the ALIVE type and
 * carrying only the call ID.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.Constants
import com.sendbird.calls.internal.command.DirectCallRequest
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class AliveRequest(
    private val callId: String,
) : DirectCallRequest(Constants.SGNL, Constants.TYPE_ALIVE) {

    /**
     * No acknowledgement is requested for this heartbeat.
     */
    override val isAckRequired: Boolean
        get() = false

    override val dataObject: JsonObject get() {
        return JsonObject().apply {
            addProperty("call_id", callId)
        }
    }
}
