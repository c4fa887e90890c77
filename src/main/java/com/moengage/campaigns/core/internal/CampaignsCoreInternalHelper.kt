/*
 * Builds the user identifiers for a request. It attaches the previous user identity only while the
 * current time is within fifteen minutes of the last recorded identifier update.
 */
package com.moengage.campaigns.core.internal

import android.content.Context
import com.moengage.campaigns.core.internal.repository.CampaignsCoreRepository
import com.moengage.core.internal.data.getUserIdentifiers
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.network.UserIdentifiers
import com.moengage.core.internal.utils.currentMillis

internal object CampaignsCoreInternalHelper {
    fun getUserIdentifiers(context: Context, sdkInstance: SdkInstance): UserIdentifiers {
        // The window ends 900,000 ms after the stored update time. For example, an update at
        // 1,000,000 ms gives a window end of 1,900,000 ms.
        val rtt = CampaignsCoreRepository.repository(sdkInstance, context).getUserIdentifierUpdateTime().plus(
            15 * 60 * 1000,
        )
        // The comparison is inclusive, so at exactly the window end the previous identity is still
        // attached. After that point, plain identifiers are returned.
        val shouldAlias = rtt >= currentMillis()
        return if (shouldAlias) {
            context.getUserIdentifiers(sdkInstance).copy(
                previousUserIdentity = CampaignsCoreRepository.repository(sdkInstance, context).getPreviousUserIdentifiers(),
            )
        } else {
            context.getUserIdentifiers(sdkInstance)
        }
    }
}
