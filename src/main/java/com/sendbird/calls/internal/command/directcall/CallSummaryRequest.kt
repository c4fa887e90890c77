/*
 * Uploads a finished call's summary with an authenticated POST to that call's summary endpoint.
 * The payload is rebuilt on every read and holds version 1, the user role as a string, and the
 * summary's own JSON under summary_data.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.CommandFactory
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.internal.directcall.CallSummary
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class CallSummaryRequest(
    private val callSummary: CallSummary
) : ApiRequest, Respondable<CallSummaryResponse> {

    override val isSessionTokenRequired: Boolean
        get() = true

    override val method: HttpRequestMethod
        get() = HttpRequestMethod.POST

    /**
     * Evaluated once at construction, unlike the getter-based URLs elsewhere, so a later change to
     * callSummary.callId would not reach this URL.
     */
    override val url: String = "/v1/direct_calls/${callSummary.callId}/summary"

    override val payload: String
        get() = CommandFactory.gson.toJson(JsonObject().apply {
            addProperty("version", 1)
            addProperty("user_role", "${callSummary.userRole}")
            add("summary_data", callSummary.toJson())
        })

    override val responseClass: Class<*>
        get() = CallSummaryResponse::class.java
}
