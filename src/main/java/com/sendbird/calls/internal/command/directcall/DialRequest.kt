/*
 * Produces the data object of an acknowledged dial command on the call channel. The getter builds
 * it fresh on each read from the callee, the media flags, the optional custom items, the
 * capabilities and the optional chat channel.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.SendBirdChatOptions
import com.sendbird.calls.internal.command.Constants
import com.sendbird.calls.internal.command.DirectCallRequest
import com.sendbird.calls.internal.model.Capability
import com.sendbird.calls.shadow.com.google.gson.JsonArray
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class DialRequest(
    private val calleeId: String,
    private val isVideoCall: Boolean,
    private val audioConstraints: Boolean,
    private val videoConstraints: Boolean,
    private val customItems: Map<String, String>?,
    private val capabilities: List<Capability>,
    private val sendBirdChatOptions: SendBirdChatOptions?
) : DirectCallRequest(Constants.CALL, Constants.TYPE_DIAL) {
    override val isAckRequired: Boolean = true
    override val dataObject: JsonObject
        get() = JsonObject().apply {
            addProperty("callee_id", calleeId)
            addProperty("is_video_call", isVideoCall)
            add("constraints", JsonObject().apply {
                addProperty("audio", audioConstraints)
                addProperty("video", videoConstraints)
            })
            // If customItems is null or empty, the custom_items key is left out entirely rather
            // than sent as an empty object.
            if (!customItems.isNullOrEmpty()) {
                add("custom_items", JsonObject().apply {
                    customItems.forEach {
                        addProperty(it.key, it.value)
                    }
                })
            }
            // The capabilities key is always present and becomes an empty array when the list is
            // empty. Each entry is written using its toString().
            add("capabilities", JsonArray().apply {
                capabilities.forEach {
                    add(it.toString())
                }
            })
            // The sb_chat object is added only when both the chat options and their channelUrl are
            // non-null.
            sendBirdChatOptions?.channelUrl?.let {
                add("sb_chat", JsonObject().apply {
                    addProperty("channel_url", it)
                })
            }
        }
}
