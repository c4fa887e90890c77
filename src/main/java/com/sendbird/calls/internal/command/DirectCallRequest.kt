/*
 * Base for direct call requests sent either as an HTTP POST to /v1/action/direct_call or over
 * WebSocket. Subclasses supply only dataObject; toJson wraps it in a shared envelope.
 */
package com.sendbird.calls.internal.command

import com.sendbird.calls.shadow.com.google.gson.JsonObject
import java.util.UUID

internal abstract class DirectCallRequest(
    private val command: String,
    private val type: String
) : ApiRequest, WebSocketRequest {
    private val version: Int = 1
    override val url: String = "/v1/action/direct_call"
    override val method: HttpRequestMethod = HttpRequestMethod.POST
    override val isSessionTokenRequired: Boolean = true
    /**
     * A new random UUID for each instance, so every request object carries its own id.
     */
    override val requestId: String = UUID.randomUUID().toString()

    //@ WebSocketRequest
    override val payload: String get() = CommandFactory.gson.toJson(toJson())

    //@ ApiRequest
    override val shortLivedToken get() = super.shortLivedToken

    /**
     * Called on each read of payload, so each read builds fresh JSON in the form {version,
     * request_id, cmd, type, payload: dataObject}.
     */
    private fun toJson(): JsonObject {
        return JsonObject().also {
            it.addProperty("version", version)
            it.addProperty("request_id", requestId)
            it.addProperty("cmd", command)
            it.addProperty("type", type)
            it.add("payload", dataObject)
        }
    }

    /**
     * Read anew at every toJson call.
     */
    abstract val dataObject: JsonObject
}
