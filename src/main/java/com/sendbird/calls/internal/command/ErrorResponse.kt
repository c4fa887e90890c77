/*
 * Error reply read from HTTP or WebSocket JSON; by default code is -1 and message is empty.
 */
package com.sendbird.calls.internal.command

import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

internal class ErrorResponse(
    @SerializedName("request_id")
    override val requestId: String = "",
    @SerializedName("code")
    val code: Int = -1,
    @SerializedName("message")
    val message: String? = ""
) : WebSocketResponse, ApiResponse {
    @SerializedName("type")
    var type: String? = null
        /**
         * Only this class can assign type, so outside code just reads it.
         */
        private set
}
