/*
 * Contract for syncing one universal-link click request; the result comes back as a
 * NetworkResponse.
 */
package com.moengage.campaigns.core.internal.repository.remote

import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickTrackRequestData
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.rest.NetworkResponse

/**
 * See RemoteRepositoryImpl.
 */
internal interface RemoteRepository {
    fun syncUniversalLinkClick(request: UniversalLinkClickTrackRequestData): NetworkResponse
}
