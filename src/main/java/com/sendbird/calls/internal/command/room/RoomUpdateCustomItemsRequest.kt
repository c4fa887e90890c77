/*
 * Builds the authenticated PUT that writes a room's custom items, with callId as the room segment
 * of the URL. The key-value pairs are sent as a JSON object, and the reply is parsed into
 * RoomUpdateCustomItemsResponse.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.CommandFactory
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.internal.command.RoomRequest
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class RoomUpdateCustomItemsRequest(
    callId: String,
    private val customItems: Map<String, String>
) : RoomRequest(), Respondable<RoomUpdateCustomItemsResponse> {
    override val url: String = "/v1/rooms/$callId/custom_items"
    override val method: ApiRequest.HttpRequestMethod = ApiRequest.HttpRequestMethod.PUT
    override val isSessionTokenRequired: Boolean = true

    override val payload: String
        get() {
            val payloadObject = JsonObject().apply {
                // An empty map leaves out custom_items entirely; {"k":"v"} gives
                // {"custom_items":{"k":"v"},"mode":"upsert"}.
                if (customItems.isNotEmpty()) {
                    val customItemsObject = JsonObject()
                    customItems.forEach { (key, value) ->
                        customItemsObject.addProperty(key, value)
                    }
                    add("custom_items", customItemsObject)
                }

                // mode is added even when custom_items is absent, so the body is never an empty
                // object.
                addProperty("mode", "upsert")
            }
            return CommandFactory.gson.toJson(payloadObject)
        }
    override val responseClass: Class<*>? = RoomUpdateCustomItemsResponse::class.java
}
