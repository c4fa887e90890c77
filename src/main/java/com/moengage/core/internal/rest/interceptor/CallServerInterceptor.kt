/*
 * Makes the network call for a request with HttpURLConnection and puts the outcome, success or
 * failure, into the interceptor request it passes on. An Exception thrown during the call becomes
 * a ResponseFailure with code -100, so the next step gets a failure response instead of the
 * exception propagating.
 */
package com.moengage.core.internal.rest.interceptor

import com.moengage.core.internal.rest.InterceptorRequest
import com.moengage.core.internal.rest.InterceptorResponse
import com.moengage.core.internal.rest.RequestType
import com.moengage.core.internal.rest.ResponseFailure
import com.moengage.core.internal.rest.ResponseSuccess
import java.net.HttpURLConnection
import java.net.URL

/**
 * Makes the HTTP call and hands the response on to the post-processors.
 */
internal class CallServerInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): InterceptorResponse {
        val request = chain.interceptorRequest.request
        val response = try {
            val connection = URL(request.uri.toString()).openConnection() as HttpURLConnection
            connection.requestMethod = request.requestType.name
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            request.headers.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            // A body is written only for non-GET requests, so a GET carrying a body sends none,
            // and Content-Type is set only on this path.
            if (request.requestBody != null && request.requestType != RequestType.GET) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(request.requestBody.toString().toByteArray()) }
            }
            val code = connection.responseCode
            // HttpURLConnection lists the status line under a null key, and dropping it keeps
            // every key in the map non-null.
            val headers = connection.headerFields.filterKeys { it != null }
            // Only 2xx counts as success: a 204 reads the input stream, while a 404 reads the
            // error stream instead.
            if (code in 200..299) {
                ResponseSuccess(connection.inputStream.bufferedReader().use { it.readText() }, headers)
            } else {
                // errorStream can be null, for example when the error has no body, so the failure
                // body falls back to an empty string.
                val body = connection.errorStream?.bufferedReader()?.use { it.readText() } ?: ""
                ResponseFailure(code, body, headers, request.authenticationData)
            }
        } catch (e: Exception) {
            chain.debugLog("Core_RestClient", "call failed: $e")
            ResponseFailure(-100, e.toString(), emptyMap(), request.authenticationData)
        }
        return chain.proceed(InterceptorRequest(request, response))
    }
}
