/*
 * Describes an authenticated DELETE call that removes one push token registered for a user. The
 * shared request plumbing reads url, method, payload and responseClass to send it and to parse the
 * reply as UnregisterPushTokenResponse.
 */
package com.sendbird.calls.internal.command

import com.sendbird.calls.internal.util.emptyJson
import com.sendbird.calls.internal.util.urlEncodeUTF8

internal class UnregisterPushTokenRequest(
    private val userId: String,
    private val pushToken: String,
) : ApiRequest, Respondable<UnregisterPushTokenResponse> {

    override val isSessionTokenRequired: Boolean
        get() = true

    override val method: HttpRequestMethod
        get() = HttpRequestMethod.DELETE

    /**
     * The user ID is URL-encoded so characters such as slashes or spaces cannot split the path
     * segment.
     */
    override val url: String
        get() = "/v1/users/${userId.urlEncodeUTF8()}/push/fcm_voip/$pushToken"

    /**
     * The body is the shared emptyJson value because the path alone names the token to delete.
     */
    override val payload: String = emptyJson

    override val responseClass: Class<*>
        get() = UnregisterPushTokenResponse::class.java
}
