package com.moengage.core.internal.rest.interceptor

import com.moengage.core.internal.rest.InterceptorRequest
import com.moengage.core.internal.rest.InterceptorResponse

/**
 * A step of a request's journey; it hands on with [Chain.proceed].
 */
interface Interceptor {
    /**
     * Later steps run only if this calls chain.proceed. Returning without it skips them.
     */
    fun intercept(chain: Chain): InterceptorResponse

    interface Chain {
        val interceptorRequest: InterceptorRequest
        /**
         * Whatever request is passed here is what the next step receives.
         */
        fun proceed(request: InterceptorRequest): InterceptorResponse
        fun debugLog(tag: String, message: String)
    }
}

/**
 * A handler that a request's interceptors work with, looked up by name.
 */
interface InterceptorRequestHandler
