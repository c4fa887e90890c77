package com.moengage.core.internal.model

/**
 * The result of an API call once parsed.
 */
sealed class NetworkResult

/**
 * data is the parsed response; its type depends on the API.
 */
class ResultSuccess(val data: Any) : NetworkResult()

/**
 * data is null when the failure carries nothing.
 */
class ResultFailure(val data: Any? = null) : NetworkResult()
