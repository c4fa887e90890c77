package com.sendbird.calls

import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Represents call log of a Direct call.
 */
class DirectCallLog(
    @SerializedName("call_id")
    val callId: String? = null,


    @SerializedName("started_at")
    val startedAt: Long = 0L,

    @SerializedName("ended_at")
    val endedAt: Long = 0L,

    @SerializedName("duration")
    val duration: Long = 0L,

    @SerializedName("user_role")
    val myRole: DirectCallUserRole? = null,

    @SerializedName("ended_by")
    val endedUserId: String? = null,

    @SerializedName("participants")
    val users: List<DirectCallUser> = emptyList(),

    @SerializedName("end_result")
    val endResult: DirectCallEndResult = DirectCallEndResult.NONE,

    @SerializedName("is_video_call")
    val isVideoCall: Boolean = false,

    @SerializedName("custom_items")
    val customItems: Map<String, String>? = null,

    val isFromServer: Boolean = true
) : Serializable {
    /**
     * Filled from the call_relay field; code outside this class cannot reassign it.
     */
    @SerializedName("call_relay")
    internal var relayProtocol: String? = null
        private set

    /**
     * Gets information of the user who received a call.
     *
     * @return         User instance.
     */
    fun getCallee(): DirectCallUser? {
        // The first participant with the callee role wins; an empty list gives null.
        for (user in users) {
            if (user.role == DirectCallUserRole.CALLEE) {
                return user
            }
        }
        return null
    }

    /**
     * Gets information of the user who delivered a call.
     *
     * @return         User instance.
     */
    fun getCaller(): DirectCallUser? {
        // The first caller match wins; null when no participant has that role.
        for (user in users) {
            if (user.role == DirectCallUserRole.CALLER) {
                return user
            }
        }
        return null
    }

    /**
     * Gets information of the user who ended a call.
     *
     * @return         User instance.
     */
    fun getEndedBy(): DirectCallUser? {
        // Matched by user id; a null endedUserId matches only a participant whose id is also null.
        for (user in users) {
            if (user.userId == endedUserId) {
                return user
            }
        }
        return null
    }
}
