package com.moengage.core.model.authentication

/**
 * Called on the main thread when the server rejects the app's authentication.
 */
public fun interface OnAuthenticationError {
    /**
     * A fun interface, so a Kotlin lambda can be passed.
     */
    public fun onError(error: AuthenticationError)
}
