/*
 * Reports that a call's ICE connection is established, sent under the SGNL command with the
 * CONNECTED type and no acknowledgement. The reconnect flag tells a first connection apart from a
 * re-established one.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.Constants
import com.sendbird.calls.internal.command.DirectCallRequest
import com.sendbird.calls.internal.model.IceConnection
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class ConnectedRequest(
    private val callId: String,
    private val iceConnection: IceConnection,
    private val isReconnect: Boolean,
) : DirectCallRequest(Constants.SGNL, Constants.TYPE_CONNECTED) {

    override val isAckRequired: Boolean
        get() = false

    override val dataObject: JsonObject get() {
        return JsonObject().apply {
            addProperty("call_id", callId)
            // Connection details are nested as the object returned by IceConnection.toJson.
            add("connection", iceConnection.toJson())
            addProperty("reconnect", isReconnect)
        }
    }
}
