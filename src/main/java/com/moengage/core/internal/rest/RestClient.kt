/*
 * Runs a request through a chain of interceptors. RestClient puts the request's pre-processors, a
 * CallServerInterceptor and its post-processors into one list, then starts RealChain at index 0.
 * Each chain's proceed hands the possibly replaced InterceptorRequest to the next interceptor with
 * a fresh chain one index further on. At the end of the list the accumulated response is returned,
 * or a -100 failure if none was set.
 */
package com.moengage.core.internal.rest

import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.rest.interceptor.CallServerInterceptor
import com.moengage.core.internal.rest.interceptor.Interceptor

/**
 * Sends a request through its interceptors: the pre-processors, the call itself, then the
 * post-processors, each handing on with Chain.proceed.
 */
class RestClient(private val request: Request, private val sdkInstance: SdkInstance) {

    /**
     * The list always has at least the CallServerInterceptor, so interceptors[0] exists even with
     * no pre- or post-processors.
     */
    fun executeRequest(): NetworkResponse {
        val interceptors = request.preProcessors + CallServerInterceptor() + request.postProcessors
        // The chain starts at index 0 with the original request and no response; the first
        // interceptor's result is unwrapped to its NetworkResponse.
        return RealChain(0, interceptors, InterceptorRequest(request)).let { interceptors[0].intercept(it) }.response
    }

    /**
     * An inner class so debugLog can reach this client's sdkInstance. Each link knows only its own
     * index.
     */
    private inner class RealChain(
        private val index: Int,
        private val interceptors: List<Interceptor>,
        override val interceptorRequest: InterceptorRequest
    ) : Interceptor.Chain {
        /**
         * Only the last interceptor's proceed ends the chain. With one pre-processor and no
         * post-processors the list has size 2, so the call interceptor at index 1 ends it.
         */
        override fun proceed(request: InterceptorRequest): InterceptorResponse =
            if (index + 1 == interceptors.size) {
                // Returns the response placed on the request by an earlier interceptor, or -100
                // "No response" when none was set.
                InterceptorResponse(request.response ?: ResponseFailure(-100, "No response"))
            } else {
                // The request passed in is handed on, so an interceptor can swap it, for example
                // with added headers, for everything after it.
                interceptors[index + 1].intercept(RealChain(index + 1, interceptors, request))
            }

        /**
         * Writes through the instance's logger with the tag prepended to the message.
         */
        override fun debugLog(tag: String, message: String) {
            sdkInstance.logger.log { "$tag $message" }
        }
    }
}
