/*
 * Adds a SESSION_CHANGED event, stamped with the current time as an ISO string, to the instance's
 * cached test in-app events.
 */
package com.moengage.inapp.internal.testinapp

import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.currentMillis
import com.moengage.core.internal.utils.isoString
import com.moengage.inapp.internal.InAppInstanceProvider
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Records what happens during a test in-app session, for the test events sync.
 */
internal object TestInAppEventHelper {

    fun trackSessionChangedEvent(sdkInstance: SdkInstance) {
        val cache = InAppInstanceProvider.getCacheForInstance(sdkInstance)
        // Nothing is recorded unless the cache holds a test campaign id.
        if (cache.testInAppCampaignId == null) return
        cache.testInAppEvents.add(buildJsonObject {
            put("name", "SESSION_CHANGED")
            put("time", isoString(currentMillis()))
        })
    }
}
