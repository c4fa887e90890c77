/*
 * Builds the POST that registers an FCM VoIP push token for a user, and names
 * RegisterPushTokenResponse as the class for the reply.
 */
package com.sendbird.calls.internal.command

import com.sendbird.calls.internal.util.urlEncodeUTF8
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class RegisterPushTokenRequest(
    userId: String,
    private val pushToken: String,
    private val isUnique: Boolean
) : ApiRequest, Respondable<RegisterPushTokenResponse> {
    /**
     * userId passes through urlEncodeUTF8 before it enters the path; it is a plain constructor
     * parameter, not a stored field.
     */
    override val url: String = "/v1/users/${userId.urlEncodeUTF8()}/push/fcm_voip"
    override val method: HttpRequestMethod = HttpRequestMethod.POST
    override val isSessionTokenRequired: Boolean = true

    //@ Respondable
    override val responseClass get() = RegisterPushTokenResponse::class.java

    //@ ApiRequest
    override val payload: String get() {
        // Rebuilt on each read of payload, giving a body of the form {"token": pushToken,
        // "is_unique": isUnique}.
        val json = JsonObject().also {
            it.addProperty("token", pushToken)
            it.addProperty("is_unique", isUnique)
        }
        return CommandFactory.gson.toJson(json)
    }

    //@ ApiRequest
    override val shortLivedToken get() = super.shortLivedToken
}
