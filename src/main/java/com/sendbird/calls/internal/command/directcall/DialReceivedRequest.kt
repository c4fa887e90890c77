/*
 * Builds the body of an HTTP POST that reports a received dial. It authenticates with the
 * short-lived token instead of the session token. The payload getter rebuilds the JSON on every
 * read, so each read also gets a new random request_id.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.CommandFactory
import com.sendbird.calls.internal.command.Constants
import com.sendbird.calls.internal.model.DeliveryInfo
import com.sendbird.calls.shadow.com.google.gson.JsonObject
import java.util.UUID

internal class DialReceivedRequest(
    private val callId: String,
    private val deliveryInfo: DeliveryInfo,
    override val shortLivedToken: String
) : ApiRequest {
    override val isSessionTokenRequired: Boolean = false
    override val url: String = "/v1/action/direct_call"
    override val method: HttpRequestMethod = HttpRequestMethod.POST
    override val payload: String
        get() = CommandFactory.gson.toJson(JsonObject().apply {
            addProperty("version", 1)
            addProperty("request_id", UUID.randomUUID().toString())
            addProperty("cmd", Constants.CALL)
            addProperty("type", Constants.TYPE_DIAL_RCV)
            add("payload", JsonObject().apply {
                addProperty("call_id", callId)
                // A delivery type that contains the substring "push" yields "fcm". Any other type
                // sends the literal string "null", not a JSON null.
                addProperty("received_type", if (deliveryInfo.type.contains("push")) "fcm" else "null")
                add("delivery_info", JsonObject().apply {
                    addProperty("type", deliveryInfo.type)
                })
            })
        })
}
