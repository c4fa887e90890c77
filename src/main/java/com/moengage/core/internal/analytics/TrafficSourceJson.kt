/*
 * Serialises a traffic source into a JSON object with snake_case keys, leaving absent fields out.
 */
package com.moengage.core.internal.analytics

import com.moengage.core.internal.model.analytics.TrafficSource
import com.moengage.core.internal.model.analytics.isEmpty
import org.json.JSONObject

/** The source as JSON, or null when there is none. */
internal fun TrafficSource?.trafficSourceToJson(): JSONObject? {
    // Null and empty sources both give null rather than an empty object.
    if (this == null || isEmpty()) return null
    return JSONObject().apply {
        source?.let { put("source", it) }
        medium?.let { put("medium", it) }
        campaignName?.let { put("campaign_name", it) }
        campaignId?.let { put("campaign_id", it) }
        sourceUrl?.let { put("source_url", it) }
        content?.let { put("content", it) }
        term?.let { put("term", it) }
        // extras becomes a nested object only when it has entries.
        if (extras.isNotEmpty()) put("extras", JSONObject(extras))
    }
}
