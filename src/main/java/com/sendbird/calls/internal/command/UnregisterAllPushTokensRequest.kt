/*
 * Sends a DELETE to the same user push path that RegisterPushTokenRequest posts to, and names
 * UnregisterAllPushTokensResponse as the class for the reply.
 */
package com.sendbird.calls.internal.command

import com.sendbird.calls.internal.util.getEmptyJson
import com.sendbird.calls.internal.util.urlEncodeUTF8

/**
 * Unlike the other requests here, payload is computed once from getEmptyJson when the object is
 * built, not on each read.
 */
internal class UnregisterAllPushTokensRequest(
    userId: String
) : ApiRequest, Respondable<UnregisterAllPushTokensResponse> {
    override val url: String = "/v1/users/${userId.urlEncodeUTF8()}/push/fcm_voip"
    override val method: HttpRequestMethod = HttpRequestMethod.DELETE
    override val isSessionTokenRequired: Boolean = true

    //@ Respondable
    override val responseClass get() = UnregisterAllPushTokensResponse::class.java

    //@ ApiRequest
    override val payload: String = getEmptyJson()

    //@ ApiRequest
    override val shortLivedToken get() = super.shortLivedToken
}
