/*
 * Holds one room's record as parsed from JSON, including its current participants as
 * ParticipantObject entries and optional custom string items.
 */
package com.sendbird.calls.internal.model.room

import com.sendbird.calls.RoomState
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

/**
 * Unlike ParticipantObject, this is a plain class with no generated equals or copy. state and
 * roomType have no defaults, so code that constructs it must pass them.
 */
internal class RoomObject(
    @SerializedName("room_id") internal val roomId: String = "",
    @SerializedName("created_at") internal val createdAt: Long = 0,
    @SerializedName("updated_at") internal val updatedAt: Long = 0,
    @SerializedName("created_by") internal val createdBy: String = "",
    @SerializedName("deleted_by") internal val deletedBy: String = "",
    @SerializedName("state") internal val state: RoomState,
    @SerializedName("room_type") internal val roomType: String,
    @SerializedName("current_participants") internal val participants: List<ParticipantObject> = arrayListOf(),
    @SerializedName("custom_items") internal val customItems: Map<String, String>? = mapOf()
)
