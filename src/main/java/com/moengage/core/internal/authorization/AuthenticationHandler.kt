/*
 * Holds the JWT token and the count of authentication failures for one SDK instance, shared
 * through a per-instance cache in the companion object. processJwtToken stores a new active token.
 * When a request fails authentication, onAuthenticationFailure marks that token inactive only if
 * it matches the one the request carried, and only then raises the failure count. The count resets
 * when the app goes to the background, once initialiseListeners has registered the background
 * listener, and on a user change, which also drops the token. Error responses become
 * AuthenticationError values and go to the registered listener on the main thread.
 */
package com.moengage.core.internal.authorization

import android.content.Context
import com.moengage.core.internal.cache.CachedInstanceProvider
import com.moengage.core.internal.debugger.validate
import com.moengage.core.internal.lifecycle.LifecycleManager
import com.moengage.core.internal.listeners.AppBackgroundListenerInternal
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.SdkStatus
import com.moengage.core.internal.model.network.authentication.AuthenticationErrorResponse
import com.moengage.core.internal.rest.NetworkAuthenticationData
import com.moengage.core.internal.rest.interceptor.InterceptorRequestHandler
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.core.model.authentication.AuthenticationData
import com.moengage.core.model.authentication.OnAuthenticationError
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

internal class AuthenticationHandler(private val sdkInstance: SdkInstance) :
    AppBackgroundListenerInternal,
    InterceptorRequestHandler {
    private val tag = "Core_AuthenticationHandler"

    /**
     * Counts only failures that actually invalidated the stored token, and is set back to 0 on app
     * background and on user change.
     */
    private val failureCountInSession = AtomicInteger(0)

    /**
     * Null until a token is processed and again after a user change. It is replaced as a whole,
     * never mutated, since JwtTokenData is copied to flip isActive.
     */
    private var tokenData = AtomicReference<JwtTokenData>()

    internal var errorListener: OnAuthenticationError? = null
        private set

    internal fun getFailureCountInSession(): Int = failureCountInSession.get()

    internal fun getTokenData(): JwtTokenData? = tokenData.get()

    /**
     * With JWT off no background listener is added, so the failure count is then never reset by
     * backgrounding.
     */
    internal fun initialiseListeners() {
        val isJwtEnabled = sdkInstance.initConfig.networkRequestConfig.networkAuthorizationConfig.isJwtEnabled
        if (!isJwtEnabled) {
            sdkInstance.logger.log(2) {
                "$tag initialiseListeners(): Authorization is not enabled"
            }
            return
        }

        LifecycleManager.addBackgroundListener(this)
    }

    internal fun isTokenActive(): Boolean {
        // False when no token is stored, as well as when the stored one was invalidated.
        return getTokenData()?.isActive ?: false
    }

    internal fun notifyOnFailure(response: AuthenticationErrorResponse) {
        try {
            val error = getAuthenticationErrorFromResponse(response, sdkInstance)
            // With no listener registered the error is built and then dropped. The callback runs
            // on the main thread rather than the caller's.
            errorListener?.let { listener ->
                sdkInstance.logger.log {
                    "$tag notifyOnFailure(): Notifying error listener $listener"
                }
                CoreUtils.postOnMainThread {
                    listener.onError(error)
                }
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag notifyOnFailure() : "
            }
        }
    }

    override fun onAppBackground(context: Context) {
        try {
            resetFailureCount()
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag onAppBackground() : "
            }
        }
    }

    internal fun onAuthenticationFailure(data: NetworkAuthenticationData) {
        sdkInstance.logger.log {
            "$tag onAuthenticationFailure() : data: $data"
        }
        // The when has no else, so NetworkAuthenticationData must stay exhaustively matched here,
        // and a new subtype needs its own branch.
        val hasInvalidated = when (data) {
            is NetworkAuthenticationData.Jwt -> invalidateToken(data)
        }
        sdkInstance.logger.log {
            "$tag onAuthenticationFailure() : hasInvalidated: $hasInvalidated"
        }
        // A failure reported for an older token or for another user leaves the counter unchanged.
        if (hasInvalidated) {
            failureCountInSession.incrementAndGet()
        }
    }

    internal fun onSdkStateChanged(sdkStatus: SdkStatus) {
        val isJwtEnabled = sdkInstance.initConfig.networkRequestConfig.networkAuthorizationConfig.isJwtEnabled
        // Nothing is registered while the SDK is disabled or JWT is off.
        if (!sdkStatus.isEnabled() || !isJwtEnabled) {
            sdkInstance.logger.log(2) {
                "$tag onSdkStateChanged(): checks failed, cannot process further"
            }
            return
        }

        sdkInstance.logger.log(4) {
            "$tag onSdkStateChanged(): Will validate device if needed"
        }
        initialiseListeners()
    }

    internal fun onUserChange() {
        try {
            if (!sdkInstance.initConfig.networkRequestConfig.networkAuthorizationConfig.isJwtEnabled) {
                sdkInstance.logger.log {
                    "$tag onUserChange(): Authorization is not enabled"
                }
                return
            }
            sdkInstance.logger.log {
                "$tag onUserChange(): Removing the cached token"
            }
            // Clearing the token makes isTokenActive false until the new user's token is
            // processed.
            tokenData.set(null)
            resetFailureCount()
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag onUserChange(): "
            }
        }
    }

    internal fun processAuthenticationData(data: AuthenticationData) {
        return when (data) {
            is AuthenticationData.Jwt -> {
                processJwtToken(
                    token = data.token,
                    userIdentifier = data.userIdentifier
                )
            }
        }
    }

    internal fun processJwtToken(token: String, userIdentifier: String) {
        if (!sdkInstance.initConfig.networkRequestConfig.networkAuthorizationConfig.isJwtEnabled) {
            sdkInstance.logger.log(2) {
                "$tag processJwtToken(): Authorization is not enabled"
            }
            validate(
                IllegalStateException("Authorization is not enabled")
            )
            return
        }

        // A blank token or identifier is ignored and leaves any earlier token in place.
        if (token.isBlank() || userIdentifier.isBlank()) {
            sdkInstance.logger.log(2) {
                "$tag processJwtToken(): Invalid token or user identifier"
            }
            return
        }

        sdkInstance.logger.log {
            "$tag processJwtToken() : Token: $token, userIdentifier: $userIdentifier"
        }
        // A new token always starts active and replaces whatever was stored, including an
        // invalidated one. The failure count is left as it is.
        tokenData.set(
            JwtTokenData(
                token = token,
                userIdentifier = userIdentifier,
                isActive = true
            )
        )
        sdkInstance.logger.log { "$tag processJwtToken(): Token processed" }
    }

    internal fun registerAuthenticationErrorListener(errorListener: OnAuthenticationError?) {
        this.errorListener = errorListener
    }

    internal fun resetFailureCount() {
        failureCountInSession.set(0)
    }

    private fun invalidateToken(jwt: NetworkAuthenticationData.Jwt): Boolean {
        sdkInstance.logger.log {
            "$tag invalidateToken() : $jwt"
        }
        val currentTokenData = tokenData.get()
        sdkInstance.logger.log {
            "$tag invalidateToken() : Current Token: $currentTokenData"
        }
        // Token and identifier must both match. For example, stored (t1, u1) with a failure for
        // (t1, u2) leaves the token active and returns false.
        if (currentTokenData?.token == jwt.token && currentTokenData?.userIdentifier == jwt.identifier) {
            sdkInstance.logger.log {
                "$tag invalidateToken(): Invalidating token"
            }
            // The token is kept but flagged inactive, so getTokenData still returns it while
            // isTokenActive gives false.
            tokenData.set(tokenData.get()?.copy(isActive = false))
            return true
        }

        sdkInstance.logger.log {
            "$tag invalidateToken(): Token/UserIdentifier mismatch, not invalidating the token"
        }
        return false
    }

    companion object {
        private val provider: CachedInstanceProvider<AuthenticationHandler> =
            CachedInstanceProvider()

        internal fun getInstance(sdkInstance: SdkInstance): AuthenticationHandler {
            // Returns the handler cached under this instance id and creates it on first use.
            return provider.getOrPut(sdkInstance.instanceMeta.instanceId) {
                AuthenticationHandler(sdkInstance)
            }
        }

        /**
         * Dropping the cached handlers discards their tokens, counts and listeners, and the next
         * getInstance builds a fresh one.
         */
        internal fun clearCache() {
            provider.clear()
        }

        internal fun removeInstance(instanceId: String) {
            provider.removeInstance(instanceId)
        }
    }
}
