/*
 * Decides whether JWT authentication applies to a request and, if it does, adds the matching
 * interceptors to that request's chain. Both interceptors share the single AuthenticationHandler
 * cached for the SDK instance.
 */
package com.moengage.core.internal.authentication

import android.content.Context
import com.moengage.core.internal.authorization.AuthenticationHandler
import com.moengage.core.internal.data.isUserIdentified
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.rest.interceptor.AuthorizationFailureInterceptor
import com.moengage.core.internal.rest.interceptor.AuthorizationInterceptor
import com.moengage.core.internal.rest.interceptor.Interceptor

/**
 * Returns true only when JWT is on in the config and the caller passes shouldEnable, and then
 * either for every user or only for identified ones. For example, JWT on, shouldEnable true,
 * shouldEnableForAllUsers false and an unidentified user gives false.
 */
internal fun shouldEnableAuthenticationForRequest(context: Context, sdkInstance: SdkInstance, shouldEnable: Boolean): Boolean {
    val authorizationConfig = sdkInstance.initConfig.networkRequestConfig.networkAuthorizationConfig
    return if (authorizationConfig.isJwtEnabled && shouldEnable) {
        if (authorizationConfig.shouldEnableForAllUsers) {
            true
        } else {
            isUserIdentified(context, sdkInstance)
        }
    } else {
        false
    }
}

internal fun addPreProcessorAuthenticationInterceptor(
    sdkInstance: SdkInstance,
    shouldEnable: Boolean,
    interceptors: MutableList<Interceptor>
): List<Interceptor> {
    if (shouldEnable) {
        AuthenticationHandler.getInstance(sdkInstance).let {
            interceptors.add(AuthorizationInterceptor(it))
        }
    }
    // Returns the same list it was given, changed in place.
    return interceptors
}

internal fun addPostProcessorAuthenticationInterceptor(
    sdkInstance: SdkInstance,
    shouldEnable: Boolean,
    interceptors: MutableList<Interceptor>
): List<Interceptor> {
    if (shouldEnable) {
        AuthenticationHandler.getInstance(sdkInstance).let {
            interceptors.add(AuthorizationFailureInterceptor(it))
        }
    }
    return interceptors
}
