/*
 * Asks the server, with an authenticated GET, for the signals recorded for the given calls, and
 * the reply parses as CommandListResponse. The call IDs are joined with commas into a single
 * call_ids query value returned as the payload.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.internal.util.toQueryString

// GET /v1/direct_calls/missed_signal
internal class CommandListRequest(
    private val callIds: List<String>,
) : ApiRequest, Respondable<CommandListResponse> {

    override val isSessionTokenRequired: Boolean
        get() = true

    override val method: HttpRequestMethod
        get() = HttpRequestMethod.GET

    override val url: String
        get() = "/v1/direct_calls/missed_signal"

    override val payload: String
        get() {
            // An empty list yields an empty payload, so no query is added. This check also keeps
            // deleteCharAt from running on an empty builder.
            if (callIds.isNotEmpty()) {
                val query = mutableMapOf<String, String>()
                val commaSeparatedCallIds = StringBuilder().apply {
                    callIds.forEach {
                        append(it)
                        append(",")
                    }
                    // Drops the comma after the last ID: for ["a","b"] the builder holds "a,b,"
                    // and becomes "a,b".
                    deleteCharAt(length - 1)
                }.toString()

                query.put("call_ids", commaSeparatedCallIds)
                return query.toQueryString()
            }
            return ""
        }

    override val responseClass: Class<*>
        get() = CommandListResponse::class.java
}
