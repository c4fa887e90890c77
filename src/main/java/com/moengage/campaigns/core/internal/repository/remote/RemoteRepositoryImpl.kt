/*
 * Implements RemoteRepository by logging the call and passing the click request unchanged to
 * ApiManager, then returning its NetworkResponse as is. It needs no error handling of its own,
 * because ApiManager already catches exceptions and turns them into a failure response.
 */
package com.moengage.campaigns.core.internal.repository.remote

import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickTrackRequestData
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.rest.NetworkResponse

internal class RemoteRepositoryImpl(
    private val apiManager: ApiManager,
    private val sdkInstance: SdkInstance,
) : RemoteRepository {

    private val tag = "{CAMPAIGNS_CORE_1.6.0_}RemoteRepositoryImpl"

    override fun syncUniversalLinkClick(request: UniversalLinkClickTrackRequestData): NetworkResponse {
        sdkInstance.logger.log(message = { "$tag syncUniversalLinkClick(): " })
        return apiManager.syncUniversalLinkClicks(request)
    }
}
