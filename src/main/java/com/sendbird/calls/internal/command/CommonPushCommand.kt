/*
 * Holds a push command's command and type strings, a fixed version of 1, and the message ID mapped
 * from message_id.
 */
package com.sendbird.calls.internal.command

import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

internal abstract class CommonPushCommand(
    internal val command: String,
    internal val type: String
) : FcmPushCommand,
    WebSocketPushCommand {
    internal val version = 1

    @SerializedName("message_id")
    override val messageId: String = ""
}
