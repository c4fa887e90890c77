/*
 * Hold-change push on the call channel, read from JSON into holded_by, is_peer_on_hold and
 * is_relayed. holdedBy defaults to an empty list.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.Constants
import com.sendbird.calls.internal.command.DirectCallPushCommand
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

internal class HoldPushCommand(
    @SerializedName("holded_by") val holdedBy: List<String> = emptyList(),
    @SerializedName("is_peer_on_hold") val isPeerOnHold: Boolean,
    @SerializedName("is_relayed") val isRelayed: Boolean
) : DirectCallPushCommand(Constants.CALL, Constants.TYPE_HOLD)
