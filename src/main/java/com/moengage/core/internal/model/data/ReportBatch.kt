/*
 * Defines a check for whether a batch's identifiers hold any user identity, and the string keys
 * used to name batch attributes and metadata fields.
 */
package com.moengage.core.internal.model.data

import androidx.annotation.VisibleForTesting

/**
 * Returns true as soon as any one of the five identifier fields is non-null, and false only when
 * all five are null.
 */
internal fun BatchIdentifiers.hasAnyIdentifier(): Boolean {
    return moeUserId != null || userIdentities != null || previousIdentities != null
            || segmentAnonymousId != null || mParticleAnonymousId != null
}

internal const val INTEGRATED_MODULES_META_KEY = "integratedModules"

//  ATTR KEY
@VisibleForTesting
internal const val BATCH_ATTR_INTEGRATION_TYPE = "integrations"

@VisibleForTesting
internal const val BATCH_ATTR_SESSION = "session"

@VisibleForTesting
internal const val BATCH_ATTR_SEGMENT_ID = "segment_id"

@VisibleForTesting
internal const val BATCH_ATTR_M_PARTICLE_ID = "m_particle_id"

@VisibleForTesting
internal const val BATCH_ATTR_SOURCE = "source"

@VisibleForTesting
internal const val ATTR_DEVICE_ATTRIBUTE = "device"

@VisibleForTesting
internal const val ATTR_CUSTOM_DEVICE_ATTRIBUTE = "custom_attributes"

@VisibleForTesting
internal const val BATCH_ATTR_VIEWS_COUNT = "viewsCount"

@VisibleForTesting
internal const val BATCH_ATTR_FEATURES_USAGE = "featuresUsage"

@VisibleForTesting
internal const val BATCH_ATTR_VIEWS_INFO = "viewsInfo"
