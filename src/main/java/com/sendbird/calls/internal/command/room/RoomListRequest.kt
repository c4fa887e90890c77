/*
 * Builds the authenticated GET for one page of rooms from RoomListQuery.Params and an optional
 * paging token. The payload getter collects each filter that is set into a string map, skips the
 * ones that are unset, and hands the map to toQueryString. Unlike the other room requests, it
 * implements ApiRequest directly instead of extending RoomRequest.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.Range
import com.sendbird.calls.RoomListQuery
import com.sendbird.calls.RoomState
import com.sendbird.calls.RoomType
import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.internal.util.toQueryString

internal class RoomListRequest(
    private val params: RoomListQuery.Params,
    private val nextToken: String?
) : ApiRequest, Respondable<RoomListResponse> {
    override val url: String = "/v1/rooms"
    override val method: ApiRequest.HttpRequestMethod = ApiRequest.HttpRequestMethod.GET
    override val isSessionTokenRequired: Boolean = true

    override val payload: String
        get() {
            // Besides type, limit is the only entry that is always added.
            val payloadMap = hashMapOf(
                "limit" to "${params.limit}"
            )

            if (params.roomIds.isNotEmpty()) {
                payloadMap["room_ids"] = params.roomIds.joinToString(",")
            }

            // A null type is sent as "all", so type is always present; a null state below is
            // simply left out.
            payloadMap["type"] = params.type?.asString ?: "all"

            params.state?.let { payloadMap["state"] = it.asString }

            params.createdAtRange?.let { createdAtRange ->
                createdAtRange.lowerBound?.let { createdAtStartDate ->
                    payloadMap["created_at_start_date"] = "${createdAtStartDate.toLong()}"
                }
                createdAtRange.upperBound?.let { createdAtEndDate ->
                    val endDate = createdAtEndDate.toLong()
                    // The end date is sent one higher than the upper bound, so 1000 becomes
                    // "1001". Long.MAX_VALUE is passed unchanged, because adding 1 to it would
                    // overflow to Long.MIN_VALUE.
                    payloadMap["created_at_end_date"] = "${if (endDate == Long.MAX_VALUE) endDate else endDate + 1}"
                }
            }
            // Count bounds are sent without adjustment; for example, a range of 2 to 5 gives gte
            // "2" and lte "5".
            params.currentParticipantCountRange?.let { currentParticipantCountRange ->
                currentParticipantCountRange.lowerBound?.let { currentParticipantRangeGte ->
                    payloadMap["current_participant_range_gte"] = "${currentParticipantRangeGte.toLong()}"
                }
                currentParticipantCountRange.upperBound?.let { currentParticipantRangeLte ->
                    payloadMap["current_participant_range_lte"] = "${currentParticipantRangeLte.toLong()}"
                }
            }

            if (params.createdUserIds.isNotEmpty()) {
                payloadMap["created_by_user_ids"] = params.createdUserIds.joinToString(",")
            }

            // Uses the same "next" key that RoomListResponse reads its nextToken from.
            nextToken?.let { payloadMap["next"] = it }

            return toQueryString(payloadMap)
        }
    override val responseClass: Class<*>? = RoomListResponse::class.java
}
