package com.moengage.core.internal.rest

import kotlinx.serialization.Serializable

/** A 2xx answer: its body and headers. */
@Serializable
class ResponseSuccess(val data: String, override val responseHeaders: Map<String, List<String>> = emptyMap()) :
    NetworkResponse()

/**
 * Any other answer, or -100 when the request failed before an answer; with the authentication
 * the request carried, if any.
 */
@Serializable
class ResponseFailure(
    val errorCode: Int,
    val errorMessage: String,
    override val responseHeaders: Map<String, List<String>> = emptyMap(),
    val authenticationData: NetworkAuthenticationData? = null
) : NetworkResponse()
