package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.DirectCallUser
import com.sendbird.calls.internal.command.Constants
import com.sendbird.calls.internal.command.DirectCallPushCommand
import com.sendbird.calls.internal.model.Capability
import com.sendbird.calls.internal.model.Constraints
import com.sendbird.calls.internal.model.TurnCredential
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

/** An incoming call: who calls whom, with what media, and the TURN server to use. */
internal class DialPushCommand(
    @SerializedName("is_video_call") val isVideoCall: Boolean = false,
    @SerializedName("caller") val caller: DirectCallUser? = null,
    @SerializedName("callee") val callee: DirectCallUser? = null,
    @SerializedName("custom_items") val customItems: Map<String, String>? = null,
    @SerializedName("constraints") val constraints: Constraints? = null,
    @SerializedName("capabilities") val capabilities: List<Capability> = emptyList(),
    @SerializedName("turn_credential") val turnCredential: TurnCredential? = null,
    @SerializedName("short_lived_token") val shortLivedToken: String? = null
) : DirectCallPushCommand(Constants.CALL, Constants.TYPE_DIAL)
