package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.Constants
import com.sendbird.calls.internal.command.DirectCallPushCommand
import com.sendbird.calls.internal.model.Capability
import com.sendbird.calls.internal.model.Constraints
import com.sendbird.calls.internal.model.TurnCredential
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

/** The callee accepted, with its media and the TURN server to use. */
internal class AcceptPushCommand(
    @SerializedName("constraints") val constraints: Constraints? = null,
    @SerializedName("turn_credential") val turnCredential: TurnCredential? = null,
    @SerializedName("capabilities") val capabilities: List<Capability> = emptyList()
) : DirectCallPushCommand(Constants.CALL, Constants.TYPE_ACCEPT)
