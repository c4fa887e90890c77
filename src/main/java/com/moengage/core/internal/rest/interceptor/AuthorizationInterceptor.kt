/*
 * Attaches the JWT to an outgoing request when the authentication handler reports an active token,
 * and otherwise passes the request on unchanged. The request gains two headers and a Jwt
 * authentication record through withHeaders, and the result goes on through chain.proceed.
 */
package com.moengage.core.internal.rest.interceptor

import com.moengage.core.internal.authorization.AuthenticationHandler
import com.moengage.core.internal.rest.InterceptorRequest
import com.moengage.core.internal.rest.InterceptorResponse
import com.moengage.core.internal.rest.NetworkAuthenticationData

/**
 * Adds the app's active JWT to the request, with the user it belongs to.
 */
internal class AuthorizationInterceptor(private val authenticationHandler: AuthenticationHandler) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): InterceptorResponse {
        // A missing or inactive token sends the original interceptor request on as it is, with no
        // Authorization header.
        val tokenData = authenticationHandler.getTokenData()?.takeIf { it.isActive }
            ?: return chain.proceed(chain.interceptorRequest)
        val request = chain.interceptorRequest.request.withHeaders(
            mapOf("Authorization" to "Bearer ${tokenData.token}", "MOENGAGE-AUTH-IDENTIFIER" to tokenData.userIdentifier),
            NetworkAuthenticationData.Jwt(tokenData.token, tokenData.userIdentifier)
        )
        return chain.proceed(InterceptorRequest(request))
    }
}
