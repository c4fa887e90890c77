/*
 * Builds the POST that uploads collected SDK log entries to the debug-log endpoint. The payload
 * getter rebuilds the JSON from the logs list and the overflow flag on every read, and
 * responseClass tells the caller to parse the reply as UploadLogsResponse.
 */
package com.sendbird.calls.internal.command

import com.sendbird.calls.internal.util.LogCollector
import com.sendbird.calls.shadow.com.google.gson.JsonArray
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class UploadLogsRequest(
    private val logs: List<LogCollector.Log>,
    private val isOverflowLogs: Boolean,
) : ApiRequest, Respondable<UploadLogsResponse> {
    /**
     * Format version sent with every upload; it is fixed at 1.
     */
    private val version = 1
    override val method = HttpRequestMethod.POST
    override val isSessionTokenRequired = true

    override val url: String
        get() = "/v1/sdk/debug_logs"

    override val payload: String
        get() {
            val jsonObject = JsonObject()
            jsonObject.addProperty("version", version)
            jsonObject.addProperty("is_overflow_logs", isOverflowLogs)

            // With an empty list the "logs" key is left out entirely rather than sent as an empty
            // array, so the body holds only version and is_overflow_logs.
            if (logs.isNotEmpty()) {
                val jsonArray = JsonArray()
                for (log in logs) {
                    val logObject = JsonObject().apply {
                        addProperty("log_dt", log.timestamp)
                        // The level is sent as its toString form through string interpolation.
                        addProperty("log_level", "${log.logLevel}")
                        addProperty("log_message", log.message)
                    }
                    jsonArray.add(logObject)
                }
                jsonObject.add("logs", jsonArray)
            }
            // Serialized with the shared gson instance from CommandFactory.
            return CommandFactory.gson.toJson(jsonObject)
        }

    override val responseClass: Class<*>
        get() = UploadLogsResponse::class.java
}
