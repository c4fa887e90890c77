/*
 * Inspects the network response already attached to the request and reports its auth outcome to
 * the AuthenticationHandler before passing the request further down the chain. A success resets
 * the handler's failure count, while a 401 or 403 failure carrying the MOENGAGE-AUTH-ERROR-CODE
 * header hands that response's authentication data to the handler. Anything else is only logged.
 * Unless the handler throws, the chain then proceeds with the same request object, so this
 * interceptor never replaces the request.
 */
package com.moengage.core.internal.rest.interceptor

import com.moengage.core.internal.authorization.AuthenticationHandler
import com.moengage.core.internal.rest.InterceptorResponse
import com.moengage.core.internal.rest.NetworkAuthenticationData
import com.moengage.core.internal.rest.NetworkResponse
import com.moengage.core.internal.rest.ResponseFailure
import com.moengage.core.internal.rest.ResponseSuccess
import java.security.InvalidKeyException

internal class AuthorizationFailureInterceptor(
    private val authenticationHandler: AuthenticationHandler
) : Interceptor {
    private val tag = "Core_RestClient_AuthorizationFailureInterceptor"

    @Throws(InvalidKeyException::class)
    override fun intercept(chain: Interceptor.Chain): InterceptorResponse {
        chain.debugLog(
            tag,
            "${this::intercept.name}(): Will Retry to authorize request if required "
        )
        val response: NetworkResponse? = chain.interceptorRequest.response
        // A null response or any other NetworkResponse subtype falls through to the logging
        // branch.
        when (response) {
            is ResponseSuccess -> {
                authenticationHandler.resetFailureCount()
            }
            is ResponseFailure -> {
                val unauthorised = arrayOf(401, 403)
                // Both codes count only when the server also sets the auth error header, e.g. a
                // 403 without that header is ignored here.
                if (unauthorised.contains(response.errorCode) && response.responseHeaders.containsKey(
                        "MOENGAGE-AUTH-ERROR-CODE"
                    )
                ) {
                    chain.debugLog(
                        tag,
                        "${this::intercept.name}(): API Unauthorised response, try to authorize device"
                    )
                    val authenticationData: NetworkAuthenticationData? = response.authenticationData
                    // When the failure carries no authentication data, the handler is not called
                    // at all.
                    authenticationData?.let { authenticationHandler.onAuthenticationFailure(it) }
                }
            }
            else -> chain.debugLog(
                tag,
                "${this::intercept.name}(): API Unknown response"
            )
        }

        //Let others to process response and proceed to pass it forward
        return chain.proceed(chain.interceptorRequest)
    }
}
