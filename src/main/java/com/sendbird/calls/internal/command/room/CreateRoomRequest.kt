/*
 * Describes the POST to /v1/rooms that creates a room from RoomParams; it needs a session token
 * and its reply is parsed as CreateRoomResponse.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.RoomParams
import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.CommandFactory
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.internal.command.RoomRequest
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class CreateRoomRequest(
    private val roomParams: RoomParams
) : RoomRequest(), Respondable<CreateRoomResponse> {
    override val url: String = "/v1/rooms"
    override val method: ApiRequest.HttpRequestMethod = ApiRequest.HttpRequestMethod.POST
    override val isSessionTokenRequired: Boolean = true
    override val responseClass: Class<*> = CreateRoomResponse::class.java

    override val payload: String
        get() = CommandFactory.gson.toJson(JsonObject().apply {
            // The room type is always written, using the roomType's asString form.
            addProperty("type", roomParams.roomType.asString)
            // custom_items is added only when the params hold at least one item; with none, the
            // body carries only type.
            if (roomParams.customItems.isNotEmpty()) {
                val customItemsObject = JsonObject()
                // Each map entry becomes a string property of the nested object.
                roomParams.customItems.forEach { entry ->
                    customItemsObject.addProperty(entry.key, entry.value)
                }
                this.add("custom_items", customItemsObject)
            }
        })
}
