package com.moengage.inapp.internal

import android.content.Context
import com.moengage.core.MoEAppStateHelper
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.currentMillis
import com.moengage.core.internal.utils.getBaseRequest
import com.moengage.core.internal.utils.isoString
import com.moengage.inapp.internal.model.network.TestInAppEventsPayload
import com.moengage.inapp.internal.model.network.TestInAppMetaData
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

/**
 * Sends the events tracked during a test in-app session. A session is started from outside the
 * app, for a campaign sent to test; without one there is nothing to send.
 */
internal class TestInAppHelper(private val sdkInstance: SdkInstance) {

    fun batchAndSyncData(context: Context) {
        val cache = InAppInstanceProvider.getCacheForInstance(sdkInstance)
        val campaignId = cache.testInAppCampaignId ?: return
        // A snapshot of the events. Events tracked while the sync runs are not in it and stay for
        // the next batch.
        val events = cache.testInAppEvents.toList()
        // An empty batch sends nothing.
        if (events.isEmpty()) return
        val payload = TestInAppEventsPayload(
            campaignId,
            JsonObject(emptyMap()),
            JsonArray(events),
            queryParams = context.getBaseRequest(sdkInstance).defaultParams,
            meta = TestInAppMetaData(
                if (MoEAppStateHelper.isAppBackground()) "background" else "foreground",
                isoString(currentMillis())
            )
        )
        if (InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance).syncTestInAppEvents(payload)) {
            // Only the events that were sent are removed, and only when the sync succeeds. On
            // failure they all stay for the next call.
            cache.testInAppEvents.removeAll(events)
        }
    }
}
