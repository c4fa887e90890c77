/*
 * Base for direct call push messages that can arrive both by FCM and by WebSocket, with fields
 * filled from the JSON keys named in SerializedName.
 */
package com.sendbird.calls.internal.command

import com.sendbird.calls.internal.model.DeliveryInfo
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

internal abstract class DirectCallPushCommand(
    internal val command: String,
    internal val type: String
) : FcmPushCommand, WebSocketPushCommand {
    @SerializedName("message_id")
    override val messageId: String = ""
    @SerializedName("delivery_info")
    internal val deliveryInfo: DeliveryInfo? = null
    /**
     * No SerializedName here, so Gson maps this field by its own name, version.
     */
    internal val version: Int = 1
    @SerializedName("call_id")
    internal var callId: String = ""
}
