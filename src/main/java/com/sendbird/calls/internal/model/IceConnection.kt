/*
 * Holds one ICE connection's type, relay protocol, address, port and transport protocol, and
 * writes them as snake_case JSON properties. All fields are private, so toJson is the only way
 * their values leave the class.
 */
package com.sendbird.calls.internal.model

import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class IceConnection(
    private val connectionType: String,
    private val relayProtocol: String,
    private val ip: String,
    private val port: Int,
    private val protocol: String
) {
    internal fun toJson(): JsonObject {
        return JsonObject().apply {
            addProperty("connection_type", connectionType)
            addProperty("relay_protocol", relayProtocol)
            addProperty("ip", ip)
            addProperty("port", port)
            addProperty("protocol", protocol)
        }
    }
}
