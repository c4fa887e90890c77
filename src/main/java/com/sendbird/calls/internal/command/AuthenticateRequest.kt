/*
 * Describes the login call as a POST to the user's login path with a JSON body of app_id plus
 * access_token, which is added only when one is given; the reply is read as AuthenticateResponse
 * and no session token is required.
 */
package com.sendbird.calls.internal.command

import com.sendbird.calls.internal.util.urlEncodeUTF8
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class AuthenticateRequest(
    private val appId: String,
    private val userId: String,
    private val accessToken: String?
) : ApiRequest, Respondable<AuthenticateResponse> {
    override val method: ApiRequest.HttpRequestMethod
        get() = ApiRequest.HttpRequestMethod.POST

    override val url: String
        get() = "/v1/users/${userId.urlEncodeUTF8()}/login"

    override val payload: String
        get() = JsonObject().apply {
            addProperty("app_id", appId)
            accessToken?.let { addProperty("access_token", it) }
        }.let { CommandFactory.gson.toJson(it) }

    override val responseClass: Class<AuthenticateResponse>
        get() = AuthenticateResponse::class.java

    override val isSessionTokenRequired: Boolean
        get() = false
}
