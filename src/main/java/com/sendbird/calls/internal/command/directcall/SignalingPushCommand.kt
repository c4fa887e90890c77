/*
 * Base class for pushes that arrive on the SGNL channel; each subclass supplies its type.
 * peerConnectionId comes from peer_connection_id and stays null when that field is absent.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.Constants
import com.sendbird.calls.internal.command.DirectCallPushCommand
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

internal abstract class SignalingPushCommand(type: String) : DirectCallPushCommand(Constants.SGNL, type) {
    @SerializedName("peer_connection_id") internal var peerConnectionId: String? = null
        private set
}
