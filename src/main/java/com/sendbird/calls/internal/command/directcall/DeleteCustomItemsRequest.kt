/*
 * Removes custom items from a direct call with an authenticated DELETE whose JSON body lists the
 * keys to remove. The URL is fixed from the call ID at construction, while the body is rebuilt on
 * every read.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.CommandFactory
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.shadow.com.google.gson.JsonArray
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class DeleteCustomItemsRequest(
    callId: String,
    private val customItemKeys: Set<String>?,
) : ApiRequest, Respondable<DeleteCustomItemsResponse> {

    override val isSessionTokenRequired: Boolean
        get() = true

    override val method: HttpRequestMethod
        get() = HttpRequestMethod.DELETE

    override val url: String = "/v1/direct_calls/${callId}/custom_items"

    override val payload: String
        get() = CommandFactory.gson.toJson(JsonObject().apply {
            // With a null or empty key set the body serializes as {} and has no keys field.
            if (!customItemKeys.isNullOrEmpty()) {
                val customItemsKeyArray = JsonArray()
                // The isNullOrEmpty contract smart-casts customItemKeys to non-null here, and keys
                // are added in the set's iteration order.
                for (customItemKey in customItemKeys) {
                    customItemsKeyArray.add(customItemKey)
                }
                add("keys", customItemsKeyArray)
            }
        })

    override val responseClass: Class<*>
        get() = DeleteCustomItemsResponse::class.java
}
