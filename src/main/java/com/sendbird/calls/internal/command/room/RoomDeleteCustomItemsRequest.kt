/*
 * Builds the authenticated DELETE on a room's custom items, with callId filling the room segment
 * of the URL. The keys to remove, if any are given, are sent as a JSON array, and the reply is
 * parsed into RoomDeleteCustomItemsResponse.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.CommandFactory
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.internal.command.RoomRequest
import com.sendbird.calls.shadow.com.google.gson.JsonArray
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class RoomDeleteCustomItemsRequest(
    callId: String,
    private val customItemKeys: Set<String>?
) : RoomRequest(), Respondable<RoomDeleteCustomItemsResponse> {

    override val url: String = "/v1/rooms/$callId/custom_items"
    override val method: ApiRequest.HttpRequestMethod = ApiRequest.HttpRequestMethod.DELETE
    override val isSessionTokenRequired: Boolean = true

    override val payload: String
        get() {
            val payloadObject = JsonObject().apply {
                // Copies the nullable property into a local, so the isNullOrEmpty check lets the
                // compiler treat it as non-null inside the loop.
                val customItemKeys = customItemKeys
                // A null set and an empty set both leave out "keys", which gives {}; the set
                // {"a","b"} gives {"keys":["a","b"]}.
                if (!customItemKeys.isNullOrEmpty()) {
                    val keySet = JsonArray()
                    for (key in customItemKeys) {
                        keySet.add(key)
                    }
                    add("keys", keySet)
                }
            }
            return CommandFactory.gson.toJson(payloadObject)
        }
    override val responseClass: Class<*>? = RoomDeleteCustomItemsResponse::class.java
}
