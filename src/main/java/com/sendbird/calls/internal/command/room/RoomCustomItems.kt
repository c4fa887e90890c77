/*
 * A room's custom items after a change, either pushed to the room or replied to one request. Each
 * carries the resulting map, the changed keys and the affectedAt time. The pushes extend
 * RoomPushCommand, which gives them roomId, messageId and type. The replies extend RoomResponse.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.RoomPushCommand
import com.sendbird.calls.internal.command.RoomResponse
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

/** A room's custom items after a change (pushed or replied), the keys it changed, and when. */
internal class RoomUpdateCustomItemsPushCommand(
    @SerializedName("custom_items") val customItems: Map<String, String>? = null,
    @SerializedName("updated_keys") val updatedKeys: Collection<String>? = null,
    @SerializedName("affected_at") val affectedAt: Long = 0
) : RoomPushCommand()

/**
 * The pushes declare their key lists as Collection, while the replies below use List.
 */
internal class RoomDeleteCustomItemsPushCommand(
    @SerializedName("custom_items") val customItems: Map<String, String>? = null,
    @SerializedName("deleted_keys") val deletedKeys: Collection<String>? = null,
    @SerializedName("affected_at") val affectedAt: Long = 0
) : RoomPushCommand()

/**
 * Reply to this client's own update, with the same fields as the pushed update.
 */
internal class RoomUpdateCustomItemsResponse(
    @SerializedName("custom_items") val customItems: Map<String, String>? = null,
    @SerializedName("updated_keys") val updatedKeys: List<String>? = null,
    @SerializedName("affected_at") val affectedAt: Long = 0
) : RoomResponse()

internal class RoomDeleteCustomItemsResponse(
    @SerializedName("custom_items") val customItems: Map<String, String>? = null,
    @SerializedName("deleted_keys") val deletedKeys: List<String>? = null,
    @SerializedName("affected_at") val affectedAt: Long = 0
) : RoomResponse()

/**
 * A fetch changes nothing, so it carries only the map and its time, with no key list.
 */
internal class RoomFetchCustomItemsResponse(
    @SerializedName("custom_items") val customItems: Map<String, String>? = null,
    @SerializedName("affected_at") val affectedAt: Long = 0
) : RoomResponse()
