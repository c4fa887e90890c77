package com.sendbird.calls

/**
 * Represents the parameters for authenticating to the [SendBirdCall].
 * @see [SendBirdCall.authenticate]
 */
class AuthenticateParams(internal val userId: String) {
    /**
     * Null until set. The setter accepts null, so a token set earlier can be cleared.
     */
    internal var accessToken: String? = null

    /**
     * Sets the access token to use for the authentication.
     * @param accessToken The access token.
     * @return This `AuthenticateParams` object.
     */
    fun setAccessToken(accessToken: String?): AuthenticateParams {
        this.accessToken = accessToken
        return this
    }
}
