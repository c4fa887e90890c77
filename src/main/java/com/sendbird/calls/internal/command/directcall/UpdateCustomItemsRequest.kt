/*
 * Describes a PUT to the direct call's custom_items endpoint. It needs a session token and is
 * answered with UpdateCustomItemsResponse, and the JSON payload is rebuilt from the map each time
 * it is read.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.CommandFactory
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class UpdateCustomItemsRequest(
    callId: String,
    private val customItems: Map<String, String>
) : ApiRequest, Respondable<UpdateCustomItemsResponse> {
    override val url: String = "/v1/direct_calls/$callId/custom_items"
    override val method: HttpRequestMethod = HttpRequestMethod.PUT
    override val isSessionTokenRequired: Boolean = true
    override val responseClass: Class<*> = UpdateCustomItemsResponse::class.java

    override val payload: String
        get() = CommandFactory.gson.toJson(JsonObject().apply {
            // An empty map leaves out the custom_items key entirely, so the body is just
            // {"mode":"upsert"}.
            if (customItems.isNotEmpty()) {
                val customItemsObject = JsonObject()
                customItems.forEach { entry ->
                    customItemsObject.addProperty(entry.key, entry.value)
                }
                this.add("custom_items", customItemsObject)
            }
            // mode is always written as upsert, including when no items are given.
            this.addProperty("mode", "upsert")
        })
}
