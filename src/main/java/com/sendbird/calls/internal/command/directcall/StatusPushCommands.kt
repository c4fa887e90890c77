/*
 * These pushes change a running call without ending it. Audio, video, recording and the two
 * custom-item pushes sit under COMM, and the TURN change sits under CALL. Each only holds parsed
 * fields, and a default stands when a field is absent.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.RecordingStatus
import com.sendbird.calls.internal.command.Constants
import com.sendbird.calls.internal.command.DirectCallPushCommand
import com.sendbird.calls.internal.model.TurnCredential
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

/** The peer's microphone, camera and recording, the call's custom items, and a new TURN server. */
internal class AudioStatusPushCommand(@SerializedName("is_enabled") val isEnabled: Boolean = false) :
    DirectCallPushCommand(Constants.COMM, Constants.TYPE_AUDIO)

internal class VideoStatusPushCommand(@SerializedName("is_enabled") val isEnabled: Boolean = false) :
    DirectCallPushCommand(Constants.COMM, Constants.TYPE_VIDEO)

/**
 * Falls back to RecordingStatus.NONE when the message has no recording_status.
 */
internal class RecordingStatusPushCommand(
    @SerializedName("recording_status") val recordingStatus: RecordingStatus = RecordingStatus.NONE
) : DirectCallPushCommand(Constants.COMM, Constants.TYPE_RECORDING)

/**
 * customItems holds the call's whole map after the change, updatedKeys names only the changed
 * keys, and affectedAt is 0 when absent.
 */
internal class UpdateCustomItemsPushCommand(
    @SerializedName("custom_items") val customItems: Map<String, String>? = null,
    @SerializedName("updated_keys") val updatedKeys: List<String>? = null,
    @SerializedName("affected_at") val affectedAt: Long = 0
) : DirectCallPushCommand(Constants.COMM, Constants.TYPE_CUSTOM_ITEMS_UPDATE)

/**
 * Same shape as the update push, with deletedKeys listing the removed keys.
 */
internal class DeleteCustomItemsPushCommand(
    @SerializedName("custom_items") val customItems: Map<String, String>? = null,
    @SerializedName("deleted_keys") val deletedKeys: List<String>? = null,
    @SerializedName("affected_at") val affectedAt: Long = 0
) : DirectCallPushCommand(Constants.COMM, Constants.TYPE_CUSTOM_ITEMS_DELETE)

/**
 * The new credential may be null when the field is absent.
 */
internal class TurnChangedPushCommand(
    @SerializedName("turn_credential") val turnCredential: TurnCredential? = null,
    @SerializedName("event_id") val eventId: String = ""
) : DirectCallPushCommand(Constants.CALL, Constants.TYPE_TURN_CHANGED)
