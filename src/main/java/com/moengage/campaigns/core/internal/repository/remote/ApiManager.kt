/*
 * Sends tracked universal link clicks to the backend as one POST request. The request is built
 * from the shared base URI and request builder for this SDK instance. It carries the click payload
 * as JSON and the caller's headers, and uses the given interceptor handlers and the request's
 * encryption key before RestClient executes it. Any exception while building or sending is logged
 * and turned into a ResponseFailure rather than thrown, so callers always get a NetworkResponse.
 */
package com.moengage.campaigns.core.internal.repository.remote

import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickTrackRequestData
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.rest.NetworkResponse
import com.moengage.core.internal.rest.RequestType
import com.moengage.core.internal.rest.ResponseFailure
import com.moengage.core.internal.rest.RestClient
import com.moengage.core.internal.rest.interceptor.InterceptorRequestHandler
import com.moengage.core.internal.utils.getBaseRequestBuilder
import com.moengage.core.internal.utils.getBaseUriBuilder
import com.moengage.core.internal.utils.getDefaultJsonSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement

internal class ApiManager internal constructor(
    private val sdkInstance: SdkInstance,
    private val interceptorRequestHandlers: Map<String, InterceptorRequestHandler>,
) {

    private val tag = "CAMPAIGNS_CORE_1.6.0_ApiManager"

    fun syncUniversalLinkClicks(request: UniversalLinkClickTrackRequestData): NetworkResponse {
        return try {
            sdkInstance.logger.log(message = { "$tag syncUniversalLinkClicks(): " })
            val endPoint = getBaseUriBuilder(sdkInstance)
                .appendEncodedPath("v1/sdk/track/click")
                .build()

            var requestBuilder = getBaseRequestBuilder(
                endPoint,
                RequestType.POST,
                sdkInstance,
                request.networkDataEncryptionKey,
                interceptorRequestHandlers,
                false
            )
            // The payload is encoded with the default JSON serializer and cast to JsonObject. A
            // payload that does not encode to a JSON object throws here and ends in the catch
            // branch.
            requestBuilder = requestBuilder.addBody(
                getDefaultJsonSerializer().encodeToJsonElement(request.payload) as JsonObject
            )
            requestBuilder = requestBuilder.addHeaders(request.headers)
            val request = requestBuilder.build()

            RestClient(request, sdkInstance).executeRequest()
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(
                1,
                throwable,
                message = { "$tag syncUniversalLinkClicks(): " }
            )
            // Returned for every thrown error, including ones raised before the request was sent,
            // always with an empty message.
            ResponseFailure(-100, "")
        }
    }
}
