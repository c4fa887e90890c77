/*
 * Builds a GET request that lists the user's direct-call logs, with the user id URL-encoded into
 * the path. The payload getter turns the filters into a query string, and responses are parsed as
 * DirectCallLogListResponse.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.DirectCallEndResult
import com.sendbird.calls.DirectCallUserRole
import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.internal.util.toQueryString
import com.sendbird.calls.internal.util.urlEncodeUTF8

internal class DirectCallLogListRequest(
    myUserId: String,
    private val myRole: DirectCallUserRole?,
    private val endResults: List<DirectCallEndResult>?,
    private val limit: Int,
    private val nextToken: String?
) : ApiRequest, Respondable<DirectCallLogListResponse> {
    override val url: String = "/v1/users/${myUserId.urlEncodeUTF8()}/calls"
    override val method: HttpRequestMethod = HttpRequestMethod.GET
    override val responseClass: Class<*> = DirectCallLogListResponse::class.java
    override val isSessionTokenRequired: Boolean = true
    override val payload: String
        get() = HashMap<String, String>().apply {
            this["type"] = "direct_call"
            this["limit"] = limit.toString()
            // The type and limit keys are always sent. The role, end_result and next keys are each
            // added only when their value is set.
            myRole?.let {
                this["role"] = it.toString()
            }
            // Null or empty endResults skip the key. Otherwise the results are joined with commas
            // and the trailing comma is removed, so two results A and B become "A,B".
            endResults?.takeIf { it.isNotEmpty() }?.let {
                this["end_result"] = StringBuilder().apply {
                    it.forEach {
                        append(it.toString())
                        append(",")
                    }
                    deleteCharAt(length - 1)
                }.toString()
            }
            nextToken?.let {
                this["next"] = it
            }
        }.toQueryString()
}
