/*
 * Adds two FrequencyData values field by field, so counts gathered separately can be merged into
 * one total.
 */
package com.moengage.inapp.internal.model.frequencycapping

/**
 * Each of the six counts is summed on its own; for example, sessionStart 2 plus 3 gives 5. Int
 * addition wraps silently on overflow.
 */
internal operator fun FrequencyData.plus(other: FrequencyData): FrequencyData {
    val allCampaigns = this.allCampaigns + other.allCampaigns
    val sessionStart = this.sessionStart + other.sessionStart
    val screenLoad = this.screenLoad + other.screenLoad
    val customEvent = this.customEvent + other.customEvent
    val allTags = this.allTags + other.allTags
    val anyTags = this.anyTags + other.anyTags

    return FrequencyData(allCampaigns, sessionStart, screenLoad, customEvent, allTags, anyTags)
}
