package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.DirectCallLog
import com.sendbird.calls.internal.command.ApiResponse
import com.sendbird.calls.internal.command.Constants
import com.sendbird.calls.internal.command.DirectCallResponse
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

/**
 * Carries nothing beyond its type.
 */
internal class AcceptResponse : DirectCallResponse(Constants.CALL, Constants.TYPE_ACCEPT_ACK)

/**
 * Under Constants.SGNL rather than Constants.CALL, unlike the other call acks.
 */
internal class AliveResponse : DirectCallResponse(Constants.SGNL, Constants.TYPE_ALIVE_ACK)

/** The call's custom items after an update or a delete, the keys it changed, and when. */
internal class UpdateCustomItemsResponse(
    @SerializedName("custom_items") val customItems: Map<String, String>? = null,
    @SerializedName("updated_keys") val updatedKeys: List<String>? = null,
    @SerializedName("affected_at") val affectedAt: Long = 0
) : ApiResponse

internal class DeleteCustomItemsResponse(
    @SerializedName("custom_items") val customItems: Map<String, String>? = null,
    @SerializedName("deleted_keys") val deletedKeys: List<String>? = null,
    @SerializedName("affected_at") val affectedAt: Long = 0
) : ApiResponse

/**
 * No fields are read from this reply.
 */
internal class CallSummaryResponse : ApiResponse

/** A page of the call history, and the token of the next page (null on the last). */
internal class DirectCallLogListResponse(
    @SerializedName("calls") val callLogs: List<DirectCallLog> = emptyList(),
    @SerializedName("next") val nextToken: String? = null
) : ApiResponse {
    /**
     * An empty token also means the last page, not just null.
     */
    fun hasNext(): Boolean = !nextToken.isNullOrEmpty()
}
