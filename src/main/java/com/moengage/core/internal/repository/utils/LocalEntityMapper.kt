/*
 * Converts sessions and traffic sources between the analytics models and their database entities
 * field by field, so a value written through one direction comes back through the other.
 */
package com.moengage.core.internal.repository.utils

import com.moengage.core.internal.model.analytics.TrafficSource
import com.moengage.core.internal.model.analytics.UserSession
import com.moengage.core.internal.model.database.entity.analytics.TrafficSourceEntity
import com.moengage.core.internal.model.database.entity.analytics.UserSessionEntity

internal fun UserSessionEntity.toUserSession(): UserSession {
    return UserSession(
        sessionId = sessionId,
        startTime = startTime,
        // the entity keeps the traffic source as a list; only the first one is used
        source = source.firstOrNull()?.toTrafficSource(),
        lastInteractionTime = lastInteractionTime
    )
}

internal fun UserSession.toUserSessionEntity(): UserSessionEntity {
    return UserSessionEntity(
        sessionId = sessionId,
        startTime = startTime,
        source = listOfNotNull(source?.toTrafficSourceEntity()),
        lastInteractionTime = lastInteractionTime
    )
}

internal fun TrafficSourceEntity.toTrafficSource(): TrafficSource {
    return TrafficSource(
        source = source,
        medium = medium,
        campaignName = campaignName,
        campaignId = campaignId,
        sourceUrl = sourceUrl,
        content = content,
        term = term,
        extras = extras
    )
}

internal fun TrafficSource.toTrafficSourceEntity(): TrafficSourceEntity {
    return TrafficSourceEntity(
        source = source,
        medium = medium,
        campaignName = campaignName,
        campaignId = campaignId,
        sourceUrl = sourceUrl,
        content = content,
        term = term,
        extras = extras
    )
}
